/*
 * Variant of SocketClient whose connection is a TLS socket from the default SSL factory; sending
 * and receiving are inherited unchanged.
 */
package com.jalnovia.dm.common.monitor.agent.http.socket;

import java.io.IOException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketClient extends SocketClient {
    
    public SSLSocketClient(String host, int port) throws IOException {
        super(host, port);        
    }
    
    /**
     * Runs from the superclass constructor, and the result must be stored in socket for the
     * inherited methods to use.
     */
    @Override
    protected void createSocket(String host, int port) throws IOException {
        SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory.getDefault();       
        SSLSocket sslSocket = (SSLSocket) ssf.createSocket(host, port);
        // 握手时核对证书上的主机名
        SSLParameters params = sslSocket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(params);
        super.socket = sslSocket;
    }
    
}
