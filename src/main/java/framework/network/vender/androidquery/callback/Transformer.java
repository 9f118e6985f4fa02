package framework.network.vender.androidquery.callback;

/**
 * <p>Implement this interface to perform custom transformation of loaded data.</p> 
 * 
 *
 */
public interface Transformer {

	/**
	 * Perform custom transformation.
	 * 
	 * @param url The url which is loaded.
	 * @param type The data type.
	 * @param encoding Content encoding.
	 * @param data The loaded data.
	 * @param status The ajax status object. 
	 * @return the transformed result object.
	 */
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status);
	
	
	
}
