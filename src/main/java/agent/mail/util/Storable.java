package agent.mail.util;

import java.io.Serializable;
import java.util.Properties;

public interface Storable extends Serializable {

	boolean load(Properties properties);

	void save(Properties properties);
}
