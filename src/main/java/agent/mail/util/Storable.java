package agent.mail.util;

import java.io.Serializable;

public interface Storable extends Serializable { }
