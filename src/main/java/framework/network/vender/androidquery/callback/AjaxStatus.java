package framework.network.vender.androidquery.callback;

/**
 * Handed to every callback beside the reply; callers only pass it on.
 */
public class AjaxStatus {
}
