// Stand-in for a loader's answer to an error: retry or not.
package retry

class RetryAction(val retry: Boolean)
