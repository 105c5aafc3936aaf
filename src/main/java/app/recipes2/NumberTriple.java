/*
 * Three ints set together by the of factory; the fields are private with no setters, so they never
 * change afterwards.
 */
package app.recipes2;

public class NumberTriple {

	private int code;
	private int count;
	private int total;

	/**
	 * Example: of(2, 5, 10) gives getCode 2, getCount 5 and getTotal 10.
	 */
	public static NumberTriple of(int code, int count, int total) {
		NumberTriple numberTriple = new NumberTriple();
		numberTriple.code = code;
		numberTriple.count = count;
		numberTriple.total = total;
		return numberTriple;
	}

	public int getCount() {
		return count;
	}
	
	public int getCode() {
		return code;
	}
	
	public int getTotal() {
		return total;
	}
}
