/*
 * Concrete AjaxCallback that fills AbstractAjaxCallback's self-type parameter with itself.
 */
package framework.network.vender.androidquery.callback;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>>{}
