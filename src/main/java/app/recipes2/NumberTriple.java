package app.recipes2;

public class NumberTriple {

	private int first;
	private int second;
	private int third;

	/**
	 * Sole way to set values; with no setters, instances never change after creation.
	 */
	public static NumberTriple of(int first, int second, int third) {
		NumberTriple numberTriple = new NumberTriple();
		numberTriple.first = first;
		numberTriple.second = second;
		numberTriple.third = third;
		return numberTriple;
	}

	public int getSecond() {
		return second;
	}
	
	public int getFirst() {
		return first;
	}
	
	public int getThird() {
		return third;
	}
}
