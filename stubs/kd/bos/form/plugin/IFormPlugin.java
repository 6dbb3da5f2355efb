// Stand-in for the host platform's form plugin: a type that close callbacks name.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
