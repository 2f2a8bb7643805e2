// Stand-in for the launcher badge library's BadgesNotSupportedException.
package tla.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {

	public BadgesNotSupportedException(String message) {
		super(message);
	}
}
