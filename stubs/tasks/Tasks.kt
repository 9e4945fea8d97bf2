// Stand-in for a tasks library: listeners and a task completed by hand.
package tasks

interface SuccessListener<T> {
    fun onSuccess(o: T)
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface CancelListener {
    fun onCanceled()
}

class ResultTask {
    var isComplete = false
        private set
    var result: Any? = null
        private set

    fun setResult(value: Any?) {
        result = value
        isComplete = true
    }

    fun complete() {
        isComplete = true
    }
}

class TaskSource {
    val task = ResultTask()
}
