/*
 * Empty package-private class with no members.
 */
package agent.mail.instantmessanger.activities.contactlist;

class EmptyContactListItem {}
