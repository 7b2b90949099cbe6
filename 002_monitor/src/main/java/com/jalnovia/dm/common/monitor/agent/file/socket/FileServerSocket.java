/*
 * Server side of the file socket: it takes requests from the front of the queued request array and
 * appends responses to the response array, each step under the directory lock. The constructor
 * truncates both files, so requests and responses left from earlier are dropped.
 */
package com.jalnovia.dm.common.monitor.agent.file.socket;

import com.jalnovia.dm.common.monitor.agent.file.MonitorRequest;
import com.jalnovia.dm.common.monitor.agent.file.MonitorResponse;

import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileServerSocket extends BaseFileSocket {
    
    public FileServerSocket(String directory) throws IOException {
        super(directory);
        super.clean();
    }
    
    public void send(MonitorResponse response) throws IOException {        
        try (FileChannel channel = super.lock()) {
            MonitorResponse[] mrs = (MonitorResponse[]) super.readObject(super.responseFilePath);
            // Example: a file holding [r1, r2] gives length 3 and is rewritten as [r1, r2,
            // response]; an empty file reads as null and gives [response].
            int length = 1;
            if ((mrs != null) && (mrs.length > 0)) {
                length += mrs.length;
            }
            MonitorResponse[] value = new MonitorResponse[length];  
            if ((mrs != null) && (mrs.length > 0)) {
                for (int i = 0; i < mrs.length; i++) {
                    value[i] = mrs[i];
                }
            }
            value[length-1] = response;     
            super.writeObject(super.responseFilePath, value);
        }
    }
    
    public MonitorRequest receive() throws IOException {
        try (FileChannel channel = super.lock()) {
            MonitorRequest[] mrq = (MonitorRequest[]) super.readObject(super.requestFilePath);
            if ((mrq != null) && (mrq.length > 0)) {
                // Removes the head: [q1, q2, q3] is rewritten as [q2, q3] and q1 is returned.
                int length = mrq.length - 1;
                MonitorRequest[] value = new MonitorRequest[length];
                for (int i = 0; i < value.length; i++) {
                    value[i] = mrq[i+1];
                }
                super.writeObject(super.requestFilePath, value);
                // 还有请求排队时不更新时间戳，下一轮仍会取下一条
                if (value.length == 0) {
                    super.lastRequestModified = super.getLastRequestModified();
                }
                return mrq[0];
            } else {
                return null;
            }   
        }
    }
    
    public boolean hasRequest() {
        // True while the file is newer than the stamp taken when the queue last emptied; the
        // starting stamp of 0 makes any existing file count as newer.
        return super.getLastRequestModified() > super.lastRequestModified;
    }
}
