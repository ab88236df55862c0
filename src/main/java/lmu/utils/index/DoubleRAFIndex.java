package lmu.utils.index;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import lmu.utils.FRuntimeException;
import lmu.utils.LogConfig;

import org.apache.logging.log4j.Logger;

/**
 * class to store and retrieve items in a pair of files: a data file and a lookup file holding the file pointer of each record
 */
public class DoubleRAFIndex<A> implements Indexer<A> {
  public static final String FPLOOKUP_SUFFIX = ".fplookup";
  File outfile = null;
  
  RandomAccessFile raf = null; 
  RandomAccessFile index = null;
  /**
   * Each lookup slot holds one 8-byte file pointer, so slot idx starts at byte idx*8; e.g. idx 3
   * is at byte 24.
   */
  int LONGSIZE = 8;
  
  RecordReader<A> rr;
  RecordWriter<A> rw;

  int size = 0;
  
  @FunctionalInterface
  public interface RecordWriter<A> { void write(int idx, RandomAccessFile raf, A data) throws IOException; }
  
  @FunctionalInterface
  public interface RecordReader<A> { A read(int idx, RandomAccessFile raf) throws IOException; }   
  
  
  /**
   * initializes/ opens the raf index files, read only if no record writer is given, read write otherwise
   * 
   * @param outfile  (basefile)
   * @param rr       (function record reader)
   * @param rw       (function record writer)
   */
  public DoubleRAFIndex(File outfile, RecordReader<A> rr, RecordWriter<A> rw ) {
    try {
      this.outfile = outfile;  
      this.rr = rr;
      this.rw = rw;
      // Without a writer both files open read-only and must already exist, or construction throws.
      raf = new RandomAccessFile(outfile, rw==null?"r":"rw");    
      index = new RandomAccessFile(outfile.getAbsolutePath()+FPLOOKUP_SUFFIX, rw==null?"r":"rw");
      size = (int)(index.length()/LONGSIZE);
    } catch (IOException ie) { throw new FRuntimeException("i/o error: %s while initing double raf from/to file: %s", ie, new Object[] {ie.getMessage(), outfile.getAbsolutePath()}); }
  }

  /**
   * writes data record at index idx to raf file (and writes file pointer in an additional index file).
   * @param data
   * @param idx
   */
  @Override
  public synchronized void write(A data, int idx) {   
    try {
      long pos = LONGSIZE * idx;
      long sizediff = pos - index.length(); 
      // Gap slots before the requested one are filled with 0xff bytes, i.e. pointer -1, which read returns as null.
      if (sizediff > 0) {
        // pad the lookup file up to the requested slot
        index.seek(index.length());
        byte[] pad = new byte[(int)sizediff];
        Arrays.fill(pad, (byte)-1);
        index.write(pad);
      }
      else index.seek(pos);
      // records are always appended to the data file
      raf.seek(raf.length());
      long info = raf.getFilePointer();
      // The pointer is taken before the record is written, so it marks the record's first byte.
      index.writeLong(info);
      rw.write(idx, raf, data);
      size = Math.max(size, idx + 1);
    } catch (IOException ie) { throw new FRuntimeException("i/o error: %s while writing data %d to double raf to file: %s", ie, new Object[] {ie.getMessage(), idx, outfile.getAbsolutePath()}); } 
  }
  
  public void close() {
    try {
      index.close();
      raf.close();
    } catch (IOException ie) { throw new FRuntimeException("io error: %s while closing raf indeces", ie, ie.getMessage()); }
  }
  
  @Override
  public int size() {
    return size;
  }
  
  Logger log = LogConfig.getLogger();
  @Override
  public synchronized A read(int idx) {   
    long pos = LONGSIZE*idx;
    long fp2 = -1;  
    try { 
      if (index.length() < pos + LONGSIZE)  return null;
      index.seek(pos);
      fp2 = index.readLong();
      if (fp2 < 0) return null;
      raf.seek(fp2);      
      A rv = rr.read(idx, raf);
      return rv; 
    } catch (IOException ie) { throw new FRuntimeException("i/o error: %s while reading data %d from raf to file: %s (fp2: %d)", ie, new Object[] {ie.getMessage(), idx, outfile.getAbsolutePath(), fp2}); } 
  } 
}
