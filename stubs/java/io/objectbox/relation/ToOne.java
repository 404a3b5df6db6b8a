// Stand-in for ObjectBox's ToOne: the target of a to-one relation and its id; a new target is put
// before the source that points at it.
package io.objectbox.relation;

import io.objectbox.Cursor;

public class ToOne<TARGET> {
    private final RelationInfo<Object, TARGET> relationInfo;
    private TARGET target;
    private long targetId;

    @SuppressWarnings("unchecked")
    public ToOne(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        // The source entity is not kept, unlike ObjectBox's ToOne, which holds on to it.
        this.relationInfo = (RelationInfo<Object, TARGET>) relationInfo;
    }

    public void setTarget(TARGET target) {
        this.target = target;
        targetId = target == null ? 0 : relationInfo.targetInfo.getIdGetter().getId(target);
    }

    public long getTargetId() {
        if (target != null) targetId = relationInfo.targetInfo.getIdGetter().getId(target);
        return targetId;
    }

    public boolean internalRequiresPutTarget() {
        return target != null && relationInfo.targetInfo.getIdGetter().getId(target) == 0;
    }

    public void internalPutTarget(Cursor<TARGET> targetCursor) {
        targetId = targetCursor.put(target);
    }
}
