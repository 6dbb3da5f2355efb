// Stand-in for the host platform's mobile form show parameter: a form show parameter for mobile.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
