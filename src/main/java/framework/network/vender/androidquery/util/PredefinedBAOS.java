package framework.network.vender.androidquery.util;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream with predefined length support.
 * 
 */
public class PredefinedBAOS extends ByteArrayOutputStream {
	
	/**
	 * Construct an ByteArrayOutputStream with specified buffer size.
	 * 
	 * @param size The buffer size
	 */
	public PredefinedBAOS(int size){
		super(size);
	}

	@Override
	public byte[] toByteArray(){
		// If exactly the predefined size was written, the internal buffer is returned without
		// copying, so caller and stream share one array.
		if(count == buf.length){
			return buf;
		}
		return super.toByteArray();
	}
}
