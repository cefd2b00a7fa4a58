/*
 * Pairs one string key with one string value.
 */
package app.model;

public class KeyValue {
    public String key, value;

    public KeyValue(String _key, String _value) {
        key = _key;
        value = _value;
    }
}
