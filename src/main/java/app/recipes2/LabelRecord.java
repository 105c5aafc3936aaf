package app.recipes2;

/**
 * A photo to download: its source URL, its type and its path under the app's files folder.
 * Fields stay null until set and are never validated.
 */
public class LabelRecord {
	
	private String url;
	private String type;
	private String path;
	
	public String getPath() {
		return path;
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
