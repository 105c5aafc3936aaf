package app.recipes2;

/**
 * Plain holder of three labels; fields stay null until set and are never validated.
 */
public class LabelRecord {
	
	private String firstLabel;
	private String secondLabel;
	private String thirdLabel;
	
	public String getThirdLabel() {
		return thirdLabel;
	}
	public String getSecondLabel() {
		return secondLabel;
	}
	public String getFirstLabel() {
		return firstLabel;
	}
	public void setThirdLabel(String thirdLabel) {
		this.thirdLabel = thirdLabel;
	}
	public void setSecondLabel(String secondLabel) {
		this.secondLabel = secondLabel;
	}
	public void setFirstLabel(String firstLabel) {
		this.firstLabel = firstLabel;
	}

}
