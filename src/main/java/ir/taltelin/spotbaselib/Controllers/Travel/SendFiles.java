/*
 * Holds a file and its format as two strings behind plain getters and setters with no checks, so
 * either one may be null until it is set.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

public class SendFiles {

    private String File;
    private String FileFormat;

    public String getFile() {
        return File;
    }

    public void setFile(String file) {
        File = file;
    }

    public String getFileFormat() {
        return FileFormat;
    }

    public void setFileFormat(String fileFormat) {
        FileFormat = fileFormat;
    }
}
