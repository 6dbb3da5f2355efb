// Stand-in for the host platform's form view: one bill view whose data model holds one DynamicObject
// and whose page cache is a map; what it shows or sets is recorded for the Host to print.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.list.BillList;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class StandInView implements IBillView {
    private final DynamicObject data;
    private final IDataModel model = new Model();
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();

    public StandInView() {
        this(Store.create("standin_form"));
    }

    public StandInView(DynamicObject data) {
        this.data = data;
        showParameter.setFormId(getEntityId());
    }

    public IDataModel getModel() {
        return model;
    }

    public String getEntityId() {
        return data.getDataEntityType().getName();
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IPageCache getPageCache() {
        // Each call wraps the same map held by this view object, so cached values last only as
        // long as the view does, unlike the platform's page cache, which outlives a single request
        // for the page.
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    /** The form has every control asked for; with no layout at hand, its kind is read from its key. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            if ("billlistap".equals(key)) {
                List<Map<String, Object>> columns = new ArrayList<>();
                for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
                    Map<String, Object> column = new LinkedHashMap<>();
                    column.put("listFieldKey", property.getName());
                    column.put("fixed", Boolean.FALSE);
                    columns.add(column);
                }
                control = new BillList(key, columns);
            } else if (key.contains("attachment")) {
                control = new AttachmentPanel(key);
            } else if (key.startsWith("avatar")) {
                control = new Image(key);
            } else if (key.contains("flex")) {
                control = new Container(key);
            } else {
                control = new Control(key);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    /** Only this view is open, so no other page is found. */
    public IFormView getViewNoPlugin(String pageId) {
        return null;
    }

    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            controls.put(control.getKey(), control);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record("metadata " + key + " " + metadata);
    }

    /**
     * No form opens here; the parameter is only recorded as text, so nothing the shown form would
     * do takes place.
     */
    public void showForm(FormShowParameter parameter) {
        record("showForm " + parameter);
    }

    public void showErrorNotification(String message) {
        record("error notification: " + message);
    }

    /**
     * The listener is never called, unlike the platform, which calls it back once the user
     * answers, so code waiting on that answer does not run here.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        record("confirm " + options + ": " + message);
    }

    public void openUrl(String url) {
        record("openUrl " + url);
    }

    public void setVisible(Boolean visible, String... keys) {
        record("visible " + visible + " " + Arrays.toString(keys));
    }

    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        record("enable " + enable + " row " + rowIndex + " " + Arrays.toString(keys));
    }

    /** Runs the operation on the bill held by the view. */
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, getEntityId(), new Object[]{data.getPkValue()}, option);
    }

    private static void record(String what) {
        Recorder.record("form", what);
    }

    private class Model implements IDataModel {
        /**
         * Client actions are only recorded here, not sent to a browser.
         */
        private final IClientViewProxy proxy = (name, param) -> record("client action " + name + " " + param);

        public DynamicObject getDataEntity() {
            return data;
        }

        public Object getValue(String key) {
            return data.get(key);
        }

        public void setValue(String key, Object value) {
            setValue(key, value, -1);
        }

        /** Sets a field of the bill, or of the given (else first) row of the entry that has the field. */
        public void setValue(String key, Object value, int rowIndex) {
            DynamicObject holder = rowIndex < 0 ? data : null;
            for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
                if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperties().containsKey(key)
                        && (rowIndex >= 0 || !data.getDataEntityType().getProperties().containsKey(key))) {
                    DynamicObjectCollection rows = data.getDynamicObjectCollection(property.getName());
                    int row = Math.max(rowIndex, 0);
                    holder = row < rows.size() ? rows.get(row) : holder;
                }
            }
            if (holder == null) {
                throw new IndexOutOfBoundsException("no entry row " + rowIndex + " has " + key);
            }
            // A number for a reference field becomes a row that holds only that id and no other
            // field, whereas the platform loads the referenced row itself.
            if (value instanceof Number && holder.getDataEntityType().getProperty(key) instanceof BasedataProp) {
                DynamicObject reference = new DynamicObject(new DynamicObjectType(key));
                reference.set("id", ((Number) value).longValue());
                value = reference;
            }
            holder.set(key, value);
            Object shown = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            record("value " + key + (rowIndex < 0 ? "" : "[" + rowIndex + "]") + " = " + shown);
        }

        public DynamicObjectCollection getEntryEntity(String entryKey) {
            return data.getDynamicObjectCollection(entryKey);
        }

        public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
            return getEntryEntity(entryKey).get(rowIndex);
        }

        /** The view has no focus, so the first row is the current one. */
        public int getEntryCurrentRowIndex(String entryKey) {
            return getEntryEntity(entryKey).isEmpty() ? -1 : 0;
        }

        public <T> T getService(Class<T> type) {
            return type == IClientViewProxy.class ? type.cast(proxy) : null;
        }
    }
}
