/*
 * Mutable holder of an enabled flag, a loading flag and a message. A new instance starts enabled
 * and not loading, with an empty message rather than null.
 */
package app.model;

public class ConfigState {
    private boolean enabled;
    private boolean loading;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
    public ConfigState() {
        this.enabled = true;
        this.message = "";
        this.loading = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoading() {
        return loading;
    }
}
