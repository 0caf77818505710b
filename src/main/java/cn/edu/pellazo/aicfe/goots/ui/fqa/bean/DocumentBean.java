/*
 * Holds a list of hosts and a list of file groups, each with a type, a path and its file_names.
 * Every list is null until set, and the getters return the stored lists themselves, so callers
 * share any change.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

public class DocumentBean implements Serializable {
    private List<String> hosts;
    private List<Files> files;

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<Files> getFiles() {
        return files;
    }

    public void setFiles(List<Files> files) {
        this.files = files;
    }

    /**
     * Static and Serializable itself, so it can be built alone and written out along with its
     * outer bean.
     */
    public static class Files implements Serializable {
        private String type;
        private String path;
        private List<String> file_names;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public List<String> getFile_names() {
            return file_names;
        }

        public void setFile_names(List<String> file_names) {
            this.file_names = file_names;
        }

    }
}
