// Stand-in for the host platform's list view: a view that lists rows of one bill.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
