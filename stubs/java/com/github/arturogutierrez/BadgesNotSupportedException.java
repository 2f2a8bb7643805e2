// Stand-in for the launcher badge library's BadgesNotSupportedException: the Badges stand-in never
// throws it, so callers only catch it.
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {
}
