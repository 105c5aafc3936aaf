package app.recipes2;

/**
 * Plain holder of four text fields; none is validated, so any may be null.
 */
public class TextRecord {
	
	private String firstText;
	private String secondText;
	private String thirdText;
	private String fourthText;
	
	public String getFirstText() {
		return firstText;
	}
	public String getSecondText() {
		return secondText;
	}
	public String getThirdText() {
		return thirdText;
	}
	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}
	public void setSecondText(String secondText) {
		this.secondText = secondText;
	}
	public void setThirdText(String thirdText) {
		this.thirdText = thirdText;
	}
	public void setFourthText(String fourthText) {
		this.fourthText = fourthText;
	}
	
}
