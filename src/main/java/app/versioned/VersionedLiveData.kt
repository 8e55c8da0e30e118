/*
 * Wraps a MutableLiveData so observers get only values written after they subscribed. Each write
 * tags its value with a rising version, and each observer's wrapper drops events no newer than the
 * version at subscription.
 */
package app.versioned

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class VersionedLiveData<T> (initialValue: T? = null) {

	private var version: Int = 0
	// The initial value carries version -1, so it is never delivered to observers
	private val liveData = MutableLiveData<Versioned<T>?>((if (initialValue != null) Versioned(-1, initialValue) else null))
	/**
	 * Lets removeObserver find the wrapper registered for a caller's observer.
	 */
	private val observers = HashMap<Observer<in T>, Observer<Versioned<T>?>>()

	// Wraps the observer so that it only receives values set after it subscribed
	private fun wrapObserver(o: Observer<in T>) : Observer<Versioned<T>?> {
		// Example: subscribing at version 3 skips the stored value with id 3 and delivers id 4
		// onward.
		var lastVersion = this.version
		var outerObserver: Observer<Versioned<T>?> = Observer { event ->
			if (event != null && event.id > lastVersion) {
				lastVersion = event.id
				event.content?.let { o.onChanged(it) }
			}
		}
		observers[o] = outerObserver
		return outerObserver
	}

	fun getValue(): T {
		// Throws when no initial value was given and nothing has been set.
		return liveData.value!!.content
	}

	fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
		liveData.observe(owner, wrapObserver(observer))
	}

	fun observeForever(observer: Observer<in T>) {
		liveData.observeForever(wrapObserver(observer))
	}

	fun setValue(value: T) {
		liveData.value = Versioned(++version, value)
	}

	fun removeObserver(observer: Observer<in T>) {
		val o = observers.remove(observer)
		if (o != null) {
			liveData.removeObserver(o)
		}
	}

	fun postValue(value: T) = postVersionedValue(value)

	fun postVersionedValue(value: T) {
		// The version rises at once but delivery comes later on the main thread, so an observer
		// added meanwhile skips this value.
		liveData.postValue(Versioned(++version, value))
	}

	class Versioned<T>(val id: Int, val content: T)

	fun observeCallback(owner: LifecycleOwner, callback: (T) -> Unit) {
		observe(owner, Observer<T> { callback(it) })
	}

	fun observeForeverCallback(callback: (T) -> Unit) {
		observeForever(Observer<T> { callback(it) })
	}

}
