package com.jalnovia.dm.common.monitor.agent.http.socket;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public class SSLSocketClient extends SocketClient {
    
    public SSLSocketClient(String host, int port) throws IOException {
        super(host, port);        
    }
    
    @Override
    protected void createSocket(String host, int port) throws IOException {
        SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory.getDefault();       
        super.socket = ssf.createSocket(host, port);
    }
    
}
