/*
 * Client side of the file socket: send appends a request to the queued request array and remembers
 * its uuid, and receive finds the response with that uuid, removes it from the response array and
 * returns it. Both steps run under the directory lock. Unlike the server, construction does not
 * clear the files, so entries already present are kept.
 */
package com.jalnovia.dm.common.monitor.agent.file.socket;

import com.jalnovia.dm.common.monitor.agent.file.MonitorRequest;
import com.jalnovia.dm.common.monitor.agent.file.MonitorResponse;

import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileSocket extends BaseFileSocket {
    
    /**
     * Holds the uuid of the latest sent request; receive compares against it, so send must run
     * first, and only the newest request's response is matched.
     */
    private String requestId = null;
    
    public FileSocket(String directory) throws IOException {
        super(directory);        
    }
    
    public void send(MonitorRequest request) throws IOException {
        try (FileChannel channel = super.lock()) {
            MonitorRequest[] mrq = (MonitorRequest[]) super.readObject(super.requestFilePath);
            int length = 1;
            if ((mrq != null) && (mrq.length > 0)) {
                length += mrq.length;
            }
            MonitorRequest[] value = new MonitorRequest[length];  
            if ((mrq != null) && (mrq.length > 0)) {
                for (int i = 0; i < mrq.length; i++) {
                    value[i] = mrq[i];
                }
            }
            value[length-1] = request;     
            super.writeObject(super.requestFilePath, value);
            this.requestId = request.getUuid();
        }
    }
    
    public MonitorResponse receive() throws IOException {
        try (FileChannel channel = super.lock()) {
            MonitorResponse[] mrs = (MonitorResponse[]) super.readObject(super.responseFilePath);
            if ((mrs != null) && (mrs.length > 0)) {
                int responseIndex = -1;
                // The scan does not stop at the first hit, so when several responses share the
                // uuid the last one is taken.
                for (int i = 0; i < mrs.length; i++) {
                    if ((mrs[i] != null) && (this.requestId.equals(mrs[i].getUuid()))) {
                        responseIndex = i;
                    }
                }
                if (responseIndex >= 0) {
                    // Example: [a, b, c] with the match at index 1 is rewritten as [a, c].
                    int length = mrs.length - 1;
                    MonitorResponse[] value = new MonitorResponse[length];
                    // copy all responses except the matched one back to the file
                    for (int i = 0, j = 0; j < mrs.length; j++) {
                        if (j != responseIndex) {
                            value[i] = mrs[j];
                            i++;
                        }
                    }
                    super.writeObject(super.responseFilePath, value);
                    // Stamping after this side's own write keeps hasResponse from reporting that
                    // write as a new response.
                    super.lastResponseModified = super.getLastResponseModified();
                    return mrs[responseIndex];
                }            
                // With no matching uuid the file and the stamp are left untouched.
                return null;
            } else {
                return null;
            }
        }
    }
    
    public boolean hasResponse() {
        return super.getLastResponseModified() > super.lastResponseModified;
    }   
    
}
