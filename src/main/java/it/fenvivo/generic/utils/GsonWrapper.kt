/*
 * Builds one shared Gson on first access and hands it out through instance, getInstance and get.
 * Its registered factory wraps every type's normal adapter, so objects implementing JsonHooks get
 * afterRead once deserialized and beforeWrite just before serialization, with nested objects
 * handled the same way.
 */
package it.fenvivo.generic.utils

import java.io.IOException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

class GsonWrapper {
    // Calls the JsonHooks of every object explicitly, after reading it and before writing it.
	companion object {
		private var gson: Gson? = null
		
		interface JsonHooks {
			fun beforeWrite()
			fun afterRead()
		}

		class PostProcessingEnabler : TypeAdapterFactory {
			override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
				// getDelegateAdapter skips this factory, so the wrapper gets the adapter Gson
				// would otherwise use, instead of wrapping itself without end.
				val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this, type)
				return PostProcessingAdapter(delegate)
			}
	
			class PostProcessingAdapter<T>(private val delegate: TypeAdapter<T>) :
				TypeAdapter<T>() {
				
				@Throws(IOException::class)
				override fun read(input: JsonReader): T? {
					// A JSON null reads as null, which fails the JsonHooks check and is returned
					// without a hook call.
					val obj: T = delegate.read(input)
					if (obj is JsonHooks) {
						(obj as JsonHooks).afterRead()
					}
					return obj
				}
		
				@Throws(IOException::class)
				override fun write(out: JsonWriter, value: T) {
					if (value is JsonHooks) {
						(value as JsonHooks).beforeWrite()
					}
					delegate.write(out, value)
				}
			}
		}
		
		val instance: Gson
			get() {
				// Only the first access builds the Gson; later calls reuse the stored one.
				if (gson == null) {
					gson = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
				}
				return gson!!
			}

		// The callers ask for the same Gson in these forms too.
		@JvmName("instanceCall")
		fun getInstance(): Gson = instance

		fun get(): Gson = instance
	}
}
