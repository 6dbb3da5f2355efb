// Stand-in for the host platform's dynamic entity type: its number and the properties the store
// has seen for it, each kind taken from the first value set (reference, entry, text, date ...).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class DynamicObjectType implements IMetadata {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDBRouteKey() {
        return "hr";
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Adds a property for a field not seen yet, its kind taken from the value. */
    public synchronized void register(String field, Object value) {
        if (field.indexOf('.') >= 0 || properties.containsKey(field)) {
            return;
        }
        DynamicProperty property;
        if (value instanceof Collection) {
            EntryProp entry = new EntryProp();
            entry.setItemType(value instanceof DynamicObjectCollection
                    ? ((DynamicObjectCollection) value).getDynamicObjectType() : new EntryType(field));
            property = entry;
        } else if (value instanceof DynamicObject) {
            property = new BasedataProp();
        } else if (value instanceof ILocaleString) {
            property = new MuliLangTextProp();
        } else if (value instanceof String) {
            property = new TextProp();
        } else {
            property = new FieldProp();
        }
        property.setName(field);
        properties.add(property);
    }

    /** The item type of an entry field, adding the entry property when not seen yet. */
    public synchronized DynamicObjectType entryType(String field) {
        if (!(properties.get(field) instanceof EntryProp)) {
            properties.remove(properties.get(field));
            register(field, new java.util.ArrayList<Object>());
        }
        return ((EntryProp) properties.get(field)).getItemType();
    }
}
