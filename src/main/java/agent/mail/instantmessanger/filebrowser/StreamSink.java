package agent.mail.instantmessanger.filebrowser;

import agent.mail.instantmessanger.transfer.FileUploadTask;

import java.io.IOException;

public interface StreamSink {
    void write(byte[] buffer);

    void write(byte[] buffer, int index);

    int read(byte[] buffer, int position)
            throws IOException;

    void write(FileUploadTask task);
}
