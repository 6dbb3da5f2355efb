/*
 * Sets label texts on a form, and shows or hides labels by whether they have a text.
 */
package kd.hr.hlcm.common.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public final class LabelOperateUtils {

    private LabelOperateUtils() {
    }

    /**
     * 设置标签文本
     */
    public static void setLabel(IFormView view, String key, String text) {
        // updateControlMetadata is given a one-entry map whose "text" key holds a LocaleString
        // built from the text.
        Map<String, Object> metadata = new HashMap<>(1);
        metadata.put("text", new LocaleString(text));
        view.updateControlMetadata(key, metadata);
    }

    /**
     * 有值时显示标签及相关控件并设置文本，无值时隐藏它们
     */
    public static void setLabelOrHideOther(IFormView view, String text, String key, String... otherKeys) {
        // The label key is placed first, followed by the other keys, so all of them are shown or
        // hidden together.
        String[] keys = new String[otherKeys.length + 1];
        keys[0] = key;
        System.arraycopy(otherKeys, 0, keys, 1, otherKeys.length);
        // isNotEmpty hides the controls for null or "". A string of spaces counts as text, so it
        // keeps them visible.
        boolean visible = StringUtils.isNotEmpty(text);
        view.setVisible(visible, keys);
        // The text is updated only when the controls are visible; a hidden label keeps its
        // previous text.
        if (visible) {
            setLabel(view, key, text);
        }
    }
}
