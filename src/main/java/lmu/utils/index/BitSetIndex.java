/*
 * Stores BitSets in a DoubleRAFIndex file pair. Each record is an int byte count followed by a
 * gzip-compressed, Java-serialized BitSet. The constructor passes readBS and writeBS to the base
 * class as its reader and writer. The base class positions the data file before each call, so
 * these methods only encode or decode at the current pointer, and neither uses idx. Because a
 * writer is always supplied, both files are opened read-write.
 */
package lmu.utils.index;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lmu.utils.FRuntimeException;

public class BitSetIndex extends DoubleRAFIndex<BitSet> {
  
  public static BitSet readBS(int idx, RandomAccessFile raf) throws IOException {
    try {
      int nbytes = raf.readInt();
      byte[] data = new byte[nbytes];
      raf.read(data);
      InputStream is = new GZIPInputStream(new ByteArrayInputStream(data));
      ObjectInputStream ois = new ObjectInputStream(is);
      return (BitSet)ois.readObject();
    } catch (ClassNotFoundException nfe) {
      // The checked ClassNotFoundException is rethrown unchecked, since the reader interface only
      // allows IOException.
      throw new FRuntimeException("internal error (bitset class not found: %s)", nfe, nfe.getMessage());
    }
  } 
  
  public static void writeBS(int idx, RandomAccessFile raf, BitSet data) throws IOException {
    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
    GZIPOutputStream go = new GZIPOutputStream(baos2);
    ObjectOutputStream oos2 =  new ObjectOutputStream(go);
    oos2.writeObject(data);
    // Closing the object stream finishes the gzip trailer before the bytes are taken; without this
    // step the stored record would be truncated.
    oos2.close();
    byte[] bytes = baos2.toByteArray();
    // The length prefix tells readBS exactly how many bytes to read back.
    raf.writeInt(bytes.length);
    raf.write(bytes); 
  }
  
  public BitSetIndex(File outfile) {
    super(outfile, (idx, raf)->readBS(idx, raf), (idx, raf, data)-> writeBS(idx, raf, data)); 
  } 
  
  public static BitSetIndex get(File f) {
    // Returns null for a null or missing file instead of opening it, because read-write mode would
    // create empty files.
    return (f==null || !f.exists() ? null :  new BitSetIndex(f));
  }
  
}
