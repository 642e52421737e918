/*
 * Carries one scan's folders, files and hidden files; handleScanMessage reads all three.
 */
package agent.mail.instantmessanger.filebrowser;

import java.util.List;

public class FileScanResult {
	
	public List files;
	public List hiddenFiles;
	
	public List folders;
}
