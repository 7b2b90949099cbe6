/*
 * Lets two parties pass serialized arrays through files in one directory: a request file, a
 * response file and a lock file that serializes access. bind builds the paths and creates the two
 * data files. Subclasses hold the channel from lock while they read the whole array with
 * readObject, change it and rewrite it with writeObject. New data is detected by comparing a
 * file's modification time with lastRequestModified or lastResponseModified.
 */
package com.jalnovia.dm.common.monitor.agent.file.socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public abstract class BaseFileSocket {
    
    public static final String REQUEST_FILE_NAME = ".monitorsocket-request";   
    
    public static final String RESPONSE_FILE_NAME = ".monitorsocket-response";
    
    public static final String LOCK_FILE_NAME = ".monitorsocket-lock";
    
    protected String requestFilePath;
    
    protected String responseFilePath;
    
    protected String lockFilePath;
    
    /**
     * Stamps are in milliseconds and stay 0 until a subclass sets them, so any existing file first
     * counts as newer.
     */
    protected long lastResponseModified = 0;
    
    protected long lastRequestModified = 0;
        
    public BaseFileSocket(String directory) throws IOException {        
        bind(directory);
    }
    
    public void bind(String directory) throws IOException {
        // A trailing slash lets plain concatenation build the three paths.
        if (!directory.endsWith("/")) {
            directory = directory + "/";
        }        
        this.requestFilePath = directory + REQUEST_FILE_NAME;
        this.responseFilePath = directory + RESPONSE_FILE_NAME;        
        this.lockFilePath = directory + LOCK_FILE_NAME;
        File file = new File(this.requestFilePath);
        // The lock file is not made here; lock creates it on demand.
        if (!file.exists()) {
            file.createNewFile();
        }
        file = new File(this.responseFilePath);        
        if (!file.exists()) {
            file.createNewFile();
        }       
    }
    
    /**
     * A FileOutputStream opened without append truncates each file to zero bytes, which readObject
     * then reports as null.
     */
    protected void clean() throws IOException {
        FileOutputStream fout = new FileOutputStream(this.requestFilePath);
        fout.flush();
        fout.close();
        fout = new FileOutputStream(this.responseFilePath);
        fout.flush();
        fout.close();
    }
    
    /**
     * The whole file is replaced, so callers must pass the full updated array, not a single new
     * element.
     */
    protected void writeObject(String filePath, Object obj) throws IOException {
        try (FileOutputStream fout = new FileOutputStream(filePath);
                ObjectOutputStream oout = new ObjectOutputStream(fout)) {
            oout.writeObject(obj);
        }
    }
    
    protected Object readObject(String filePath) throws IOException {        
        FileInputStream fin = new FileInputStream(filePath);      
        try {
            // A zero-length file has no stream header for ObjectInputStream to read, so it is
            // returned as null instead.
            if (fin.available() > 0) {
                ObjectInputStream oin = new ObjectInputStream(fin);            
                try {
                    Object result = oin.readObject();
                    oin.close();
                    return result;
                } catch (ClassNotFoundException e) {  
                    throw new IOException(e.getMessage());
                }
            }
        } finally {
            fin.close();
        }
        return null;
    }
    
    /**
     * 锁住目录里的锁文件，关闭返回的通道即解锁；两方读改写请求或回应文件时都先拿这把锁
     */
    protected FileChannel lock() throws IOException {
        FileChannel channel = FileChannel.open(Paths.get(this.lockFilePath),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        // Blocks until an exclusive lock on the whole file is granted.
        channel.lock();
        return channel;
    }
    
    protected long getLastRequestModified() {
        File file = new File(this.requestFilePath);
        // A missing file reports 0, which is never newer than any stamp.
        if (!file.exists()) {
            return 0;
        }
        return file.lastModified();
    }
    
    protected long getLastResponseModified() {
        File file = new File(this.responseFilePath);
        if (!file.exists()) {
            return 0;
        }
        return file.lastModified();
    }
    
}
