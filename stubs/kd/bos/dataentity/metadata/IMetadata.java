// Stand-in for the host platform's metadata: a named element.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
