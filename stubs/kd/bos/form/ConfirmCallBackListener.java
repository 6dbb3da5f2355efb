// Stand-in for the host platform's confirm box callback: a token handed back when the user answers.
package kd.bos.form;

public class ConfirmCallBackListener {
}
