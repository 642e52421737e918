/*
 * Empty abstract base type with no members, state or behaviour.
 */
package agent.mail.instantmessanger;

public abstract class BaseEntity {}
