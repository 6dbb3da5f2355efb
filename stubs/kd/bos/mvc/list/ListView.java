// Stand-in for the host platform's list view: the stand-in form view listing rows of its own entity.
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import standin.StandInView;

public class ListView extends StandInView implements IListView {
    public String getBillFormId() {
        return getEntityId();
    }
}
