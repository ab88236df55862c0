package lmu.utils.index;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lmu.utils.FRuntimeException;

/**
 * class to store and retrieve items in a pair of files storing the data objects as strings
 *
 */
public class StringBasedDoubleRAFIndex extends DoubleRAFIndex<String> {

  /**
   * read (and unzip if gzipped) string
   */
  public static String readString(int idx, RandomAccessFile raf, boolean gzipped) throws IOException {
    // Layout is a 4-byte byte count, then the bytes, gzipped only if the writer used gzip; the
    // flag must match on both sides.
    int length = raf.readInt();
    byte[] data = new byte[length];
    // A zero length reads zero bytes, not -1, so an empty string is returned.
    if (-1 == raf.read(data)) throw new FRuntimeException("error at reading string length for entry idx: %d", idx);
    StringBuffer sb = new StringBuffer();
    InputStream is = new ByteArrayInputStream(data);
    if (gzipped) is = new GZIPInputStream(is);
    // Bytes are decoded with the platform default charset, as PrintWriter encoded them; a file
    // read on a platform with another default may decode differently.
    InputStreamReader isr = new InputStreamReader(is);
    int nc = -1;
    while (-1 != (nc=isr.read())) { char ch = (char)nc; sb.append(ch);} 
    return sb.toString();
  }

  /**
   * compress (if gzipped) and write string
   */
  public static void writeString(int idx, RandomAccessFile raf, String data, boolean gzipped) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    new OutputStreamWriter(baos);
    OutputStream os = gzipped ? new GZIPOutputStream(baos) : baos;
    PrintWriter pw = new PrintWriter(os);
    pw.print(data);
    // Closing flushes the writer and finishes any gzip stream, so baos.size() is the full stored
    // length.
    pw.close();
    raf.writeInt(baos.size());
    raf.write(baos.toByteArray());
  }


  /**
   * initializes/ opens the raf index files for string storage
   * 
   * @param outfile  (basefile)
   */
  public StringBasedDoubleRAFIndex(File outfile) {
    this(outfile, false);
  }


  /**
   * initializes/ opens the raf index files for string storage, automatically signs up record reader and writer
   * 
   * @param outfile  (basefile)
   */
  public StringBasedDoubleRAFIndex(File outfile, boolean gzipped ) {
    // The gzipped flag is fixed for both reader and writer of this instance.
    super(outfile, (idx, raf)->readString(idx, raf, gzipped), (idx, raf, data)-> writeString(idx, raf, data, gzipped)); 
  }

  /**
   * Writes "testme" into slot 0 of the file named by args[0], opening it read-write.
   */
  public static void main(String[] args) {
    File of = new File(args[0]);
    StringBasedDoubleRAFIndex sdr = new StringBasedDoubleRAFIndex(of);
    sdr.write("testme", 0);
  }


}
