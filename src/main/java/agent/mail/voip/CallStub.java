/*
 * Declares an empty package-private class with no fields or methods.
 */
package agent.mail.voip;

class CallStub {}
