/*
 * Function that MiscUtils.mapList applies to each element to build its output list.
 */
package agent.mail.util;

public interface Mapper {

	Object map(Object obj);

}
