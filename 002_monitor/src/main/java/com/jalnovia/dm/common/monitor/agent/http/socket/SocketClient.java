/*
 * Line-based text client over a TCP socket: send writes lines followed by a blank terminator line,
 * and receive reads everything until the peer closes. The socket is made by the overridable
 * createSocket during construction.
 */
package com.jalnovia.dm.common.monitor.agent.http.socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class SocketClient {
    
    protected Socket socket;
    
    private OutputStream outStream;
    
    private InputStream inStream;
    
    public SocketClient(String host, int port) throws IOException {
        createSocket(host, port);
    }
    
    protected void createSocket(String host, int port) throws IOException {
        this.socket = new Socket(host, port);
    }
    
    public void send(String content) throws IOException {
        this.outStream = this.socket.getOutputStream();
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(this.outStream));
        // Each CR or LF is its own delimiter and empty tokens are skipped, so blank lines vanish:
        // A, an empty line, then B is sent as A and B, each ending in CRLF, plus one final empty
        // line.
        StringTokenizer st = new StringTokenizer(content, "\r\n");
        while (st.hasMoreElements()) {
            String strLine = (String)st.nextElement();
            bw.write(strLine + "\r\n");
        }
        bw.write("\r\n");
        bw.flush();
    }
    
    public String receive() throws IOException {
        this.inStream = this.socket.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(this.inStream));
        StringBuffer sb = new StringBuffer();
        String content;
        // readLine returns null only at end of stream, so this blocks until the server closes its
        // side; every line comes back ending in CRLF.
        while ((content = br.readLine()) != null) {
            sb.append(content).append("\r\n");
        }
        return sb.toString();
    }
    
    public void close() throws IOException {
        this.socket.close();
        if (this.outStream != null) {
            this.outStream.close();
        }
        if (this.inStream != null) {
            this.inStream.close();
        }
    }
    
}
