/*
 * Execution stages START, SUCCESS, FAIL and SKIP, with codes 1 to 4.
 */
package stats;

public enum ExecStatus  {
	START(1),SUCCESS(2),FAIL(3),SKIP(4);
	public int code;
	
	ExecStatus(int code) {
		this.code = code;
	}
}
