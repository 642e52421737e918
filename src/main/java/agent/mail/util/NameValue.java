/*
 * One attribute pair from ParameterParser; both slices view the parsed input's array.
 */
package agent.mail.util;

public class NameValue {

	public ByteSlice name = new ByteSlice(), value = new ByteSlice();

}
