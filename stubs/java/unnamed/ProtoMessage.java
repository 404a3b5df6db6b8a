// Stand-in for protobuf's message type that an ItemConsumer takes (protobuf is not on the class path); it carries no members.
package unnamed;

public interface ProtoMessage {
}
