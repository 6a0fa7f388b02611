/*
 * A refusal of the Spectrum server stand-in.
 */
package standin.spectrum;

public class StandInException extends Exception {
	private static final long serialVersionUID = 1L;

	public StandInException(String message) {
		super(message);
	}
}
