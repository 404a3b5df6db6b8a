// Stands in for WorkSpec.generation of later work-runtime versions: the served 2.7.1 keeps one generation per work spec.
package unnamed

import androidx.work.impl.model.WorkSpec

val WorkSpec.generation: Int
    get() = 0
