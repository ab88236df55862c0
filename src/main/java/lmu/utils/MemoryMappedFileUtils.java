/*
 * Memory-maps files read-only so their lines can be iterated, and releases mappings either at once
 * or through a background daemon thread fed by a bounded queue. unmapSynchronous flushes the
 * buffer and frees it through Unsafe.invokeCleaner. When that fails, it calls System.gc repeatedly
 * until the weak reference clears or GC_TIMEOUT_MS passes. NIOLineIterator decodes the whole
 * mapping into characters, splits it with a Scanner, and on close closes the channel and unmaps
 * the buffer.
 */
package lmu.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;

public class MemoryMappedFileUtils {
    private static final long GC_TIMEOUT_MS = 500;
    /**
     * Holds at most 10 pending references; put in unmap blocks while the queue is full.
     */
    private static LinkedBlockingQueue<WeakReference<MappedByteBuffer> > byteBufferUnmapQueue = new LinkedBlockingQueue<WeakReference<MappedByteBuffer> > (10);
    static boolean stop_unmapper=false;
    /**
     * Takes references one at a time and unmaps each one; an interrupt while waiting ends the
     * thread.
     */
    private static Thread byteBufferUnmapper = new Thread() {
        public void run() { 
            while (true) {
                try 
				{
                    unmapSynchronous(byteBufferUnmapQueue.take());
                } catch (InterruptedException ex) { return;}
            }
        }
    };
    public static boolean unmap(WeakReference<MappedByteBuffer> ref) {
        
        // isAlive is checked again under the lock so that two concurrent first callers cannot both
        // start the thread.
        if(!byteBufferUnmapper.isAlive()) { 
            synchronized(byteBufferUnmapper) {
                if(!byteBufferUnmapper.isAlive()) {
                    byteBufferUnmapper.setName("File-Unmapper");
                    byteBufferUnmapper.setDaemon(true);
                    byteBufferUnmapper.start();
                }
            }
        }
        try { 
            byteBufferUnmapQueue.put(ref); 
        } catch (InterruptedException e) {Thread.currentThread().interrupt(); return false;}
        // False when the wait for a queue slot was interrupted; the buffer is then not queued.
        return true;
    }
    public static boolean unmapSynchronous(WeakReference<MappedByteBuffer> ref) {
		MappedByteBuffer buffer = ref.get();
		// A reference that is already cleared means the mapping is gone, which counts as success.
		if (buffer == null) return true;		
		buffer.force();
		boolean useSystemGc = true;
		try {
			// Gets the Unsafe singleton by reflection so that invokeCleaner can release the
			// mapping immediately. Any Throwable, such as refused access, leaves useSystemGc true.
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			((sun.misc.Unsafe) f.get(null)).invokeCleaner(buffer);
			useSystemGc = false;
		} catch(Throwable t) {            
        }
		if(useSystemGc) {
		    // The local strong reference must be dropped, or the weak reference could never clear.
		    buffer = null;
		    long start = System.currentTimeMillis();
			while(ref.get() != null) {
                // Gives up after 500 ms and reports false, while the mapping may still be live.
                if(System.currentTimeMillis() - start > GC_TIMEOUT_MS) {
                    return false;
                }
                System.gc();
                Thread.yield();
			}
        }
		return true;
	}
    static class NIOLineIterator implements FileUtils.ClosableIterator<String> {
        File f;
        FileChannel fileChannel;
        MappedByteBuffer buffer;
        Scanner sc;
        boolean autoclose=false;
        NIOLineIterator(File f) {this(f,null,false);}
        NIOLineIterator(File f, Charset cs,boolean autoclose) {
            this.f=f;
            this.autoclose=autoclose;
            try {
    		fileChannel = new RandomAccessFile(f, "r").getChannel();            
            // A single MappedByteBuffer is indexed by int, so files larger than Integer.MAX_VALUE
            // bytes are rejected.
            if (fileChannel.size()>Integer.MAX_VALUE) {close(); throw new FRuntimeException("file: %s is too big to handle in memory mapped manner... if you really need it that way, ask Alex to implement it");}            
    		buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            Charset charset=cs!=null ? cs : Charset.defaultCharset();
            CharsetDecoder decoder = charset.newDecoder();
            // Decodes the whole file at once; malformed input raises a CharacterCodingException,
            // which is an IOException and is handled by the catch below.
            CharBuffer charBuffer = decoder.decode(buffer);
            sc=new Scanner(charBuffer);
            sc.useDelimiter(System.getProperty("line.separator"));
                
            } catch (IOException ie) {close(); throw new FRuntimeException("error: %s while opening %s for reading",ie,ie.getMessage(),f);}  
        }
        public boolean hasNext() {
            // With autoclose, the first hasNext call that finds no more lines closes the channel
            // and unmaps the buffer; after that fileChannel is null, so hasNext stays false.
            if (autoclose && fileChannel!=null && !sc.hasNext()) {close(); return false;}
            return fileChannel!=null && sc.hasNext();
        }
        public String next() {
            // Returns null instead of throwing once the lines are used up or the iterator is
            // closed.
            return fileChannel!=null && hasNext() ? sc.next() : null;
        }
        public void close() {
            // The null check makes repeated close calls do nothing; fileChannel is set to null
            // only after both steps succeed.
            if (fileChannel==null) return;
            try {
                fileChannel.close();
                unmapSynchronous(new WeakReference<MappedByteBuffer>(buffer)); 
                fileChannel=null;
            } catch (IOException ie) {throw new FRuntimeException("error: %s while closing %s",ie,ie.getMessage(),f);}                            
        }
    }
    /**
     * Both factories enable autoclose, so full iteration releases the mapping, while a caller that
     * stops early must call close itself.
     */
    public static FileUtils.ClosableIterator<String> getLineIterator(File f) { return new NIOLineIterator(f,Charset.defaultCharset(),true);}        
    public static FileUtils.ClosableIterator<String> getLineIterator(File f,Charset cs) { return new NIOLineIterator(f,cs,true);}        
}
