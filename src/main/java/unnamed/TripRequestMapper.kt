package unnamed

import androidx.work.impl.model.WorkSpec

/**
 * The spec's id with its generation.
 */
fun WorkSpec.generationalId(): WorkGenerationalId {
    return WorkGenerationalId(
        workSpecId = this.id,
        generation = generation
    )
}
