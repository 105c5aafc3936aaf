package app.recipes2;

/**
 * The app record: its name, contact and support email addresses and update information. None
 * is validated, so any may be null.
 */
public class TextRecord {
	
	private String appName;
	private String contactEmail;
	private String supportEmail;
	private String updateInfo;
	
	public String getAppName() {
		return appName;
	}
	public String getContactEmail() {
		return contactEmail;
	}
	public String getSupportEmail() {
		return supportEmail;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	
}
