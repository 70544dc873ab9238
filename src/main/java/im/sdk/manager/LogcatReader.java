/*
 * Moves log lines from any thread into a character pipe that a consumer reads line by line.
 * writeToBuffer formats each entry and puts it on an unbounded queue. A daemon thread takes
 * entries one at a time and writes each into the pipe, followed by a newline and a flush. Readers
 * use getBufferedReader. init must run first to connect the pipe and start the thread; destroy
 * stops the thread and closes both ends.
 */
package im.sdk.manager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogcatReader {
	
	
	private PipedReader pipeReader = new PipedReader();
	private PipedWriter pipeWriter = new PipedWriter();
	private BufferedReader bufferedReader = new BufferedReader(pipeReader);
	private BufferedWriter bufferedWriter = new BufferedWriter(pipeWriter);
	/**
	 * Unbounded, so writeToBuffer never blocks; entries wait here until the work thread moves them
	 * into the pipe.
	 */
	private BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
	/**
	 * Volatile, so the work thread sees the flag set by destroy without locking.
	 */
	private volatile boolean destroyed = false;
	
	public static synchronized LogcatReader getInstance() {
		return LogManagerHolder.instance;
	}

    public void destroy() {
    	
    	try {
			destroyed = true;
			// The interrupt wakes the thread from take, and it then returns. Closing both ends
			// makes further pipe reads and writes fail.
			workThread.interrupt();
			pipeWriter.close();
			pipeReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

	public BufferedReader getBufferedReader(){
		return bufferedReader;
	}

	public void init() {
    	try {
    		// Must run before the work thread writes. A second call fails in connect; the error is
    		// printed and the thread is not started again.
    		pipeWriter.connect(pipeReader);
    		// setDaemon has to come before start, and it keeps the thread from holding the process
    		// open.
    		workThread.setDaemon(true);
			if (workThread.isAlive() == false) {
				workThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private Thread workThread = new Thread() {
        @Override
        public void run() {
        	Thread.currentThread().setName("log-manager-work-thread");
        	while (!destroyed) {
	        	try {
					String temp = logQueue.take();
					try {
						// PipedWriter blocks when the pipe buffer is full, so this thread stalls
						// until a reader drains getBufferedReader.
						bufferedWriter.write(temp, 0, temp.length());
					} catch (IOException e) {
						e.printStackTrace();
						if (!destroyed && e.getMessage() != null && (e.getMessage().contains("Pipe is closed") || e.getMessage().contains("Pipe closed"))) {
							// If the pipe is closed while not destroyed, a fresh connected pipe
							// replaces all four fields, and readers must call getBufferedReader
							// again to get the new reader. The entry that failed is not rewritten.
							pipeReader = new PipedReader();
							pipeWriter = new PipedWriter(pipeReader);
							bufferedReader = new BufferedReader(pipeReader);
							bufferedWriter = new BufferedWriter(pipeWriter);
						}
					}
					// The newline makes each entry one line for readLine on the reading side.
					bufferedWriter.newLine();
					bufferedWriter.flush();
				} catch (InterruptedException e1) {
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
        	}
        	
        }
    };


	
	public void writeToBuffer(String tag, String content, String priority) {
		
		// Example: priority I, tag Net and content up give the line I/Net up.
		content = priority + "/" + tag + " " + content;
		
		try {
			logQueue.add(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private LogcatReader() {
	}

	private abstract static class LogManagerHolder {
		static LogcatReader instance = new LogcatReader();
	}
	
}
