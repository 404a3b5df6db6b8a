/*
 * Holds one navigation step as display text, spoken text and a numeric kind code, with companion
 * factories that build each kind of step from string resources. Most factories join parts with
 * newlines for the screen and derive speech by replacing each newline with a space, so one step
 * shows as several lines but is read as one sentence. AppSession's isSingleVendor flag decides
 * whether boarding and transfer texts also name the vendor. Equality looks only at the text.
 */
package unnamed

import android.content.Context
import biz.zetesis.busfinderdroid.R

class RouteInstruction : InstructionBase {

    /**
     * Κωδικός είδους οδηγίας (856 = άφιξη στον προορισμό).
     */
    var type: Int? = null

    /**
     * Display form; parts of a step are separated by newlines.
     */
    var text: String? = null
    /**
     * Usually the one-line spoken form of text, though some factories build it separately.
     */
    var speech: String? = null

    constructor() : super()

    /**
     * Copies the three fields declared here after the base constructor has handled what
     * InstructionBase holds.
     */
    constructor(indication: RouteInstruction) : super(indication) {
        speech = indication.speech
        text = indication.text
        type = indication.type
    }


    /**
     * Only text is compared, so two steps with different type or speech but equal text count as
     * equal; two with null text are also equal.
     */
    override fun equals(other: Any?): Boolean {
        return (other is RouteInstruction &&
                other.text.equals(this.text))
    }

    /**
     * A constant value keeps hashCode consistent with an equals that compares only text.
     */
    override fun hashCode(): Int {
        return 2
    }

    /**
     * True for destinationReached and getOffVehicle steps; walkToStop never sets type, so its null
     * type gives false.
     */
    fun isArrived(): Boolean {
        return type == 856
    }

    companion object {

            fun destinationReached(ctx: Context): RouteInstruction {

                val mi = RouteInstruction()
                mi.type = 856
                // Text and speech are the same single string here, so no newline replacement is
                // needed.
                mi.text = ctx.getString(R.string.you_reached_destination)
                mi.speech = ctx.getString(R.string.you_reached_destination)
                return mi

            }

            fun boardVehicle(ctx: Context, line: String?, vendor: String?, nextStop: String?): RouteInstruction {

                val mi = RouteInstruction()
                // Single-vendor mode drops both the vendor and the next stop; otherwise a
                // non-empty nextStop adds two more lines, for example "take line\nnext
                // stop\nStopName".
                mi.text =
                        if (AppSession.getInstance().isSingleVendor)
                           ctx.getString(R.string.take_x, line)
                        else if (nextStop != null && nextStop.isNotEmpty())
                            ctx.getString(R.string.take_x_of_y, line, vendor) + "\n" + ctx.getString(R.string.next_stop) + "\n" + nextStop
                        else
                            ctx.getString(R.string.take_x_of_y, line, vendor)

                // The non-null assertion holds because text was assigned just above.
                mi.speech = mi.text!!.replace("\n", " ")
                mi.type = 345
                return mi

            }

            fun getOffVehicle(ctx: Context): RouteInstruction {

                val mi = RouteInstruction()
                mi.type = 856
                mi.text = ctx.getString(R.string.get_off_vehicle) + "\n" + ctx.getString(R.string.you_reached_destination)
                mi.speech = mi.text!!.replace("\n", " ")
                return mi

            }

            fun nextStop(ctx: Context, nextStopName: String?, currentStopName: String?, currentLine: String?): RouteInstruction {

                val mi = RouteInstruction()
                mi.type = 345

                // With no current line the stop name follows the label on the same line; with one,
                // the label and name go on separate lines.
                mi.text = if (currentLine == null || currentLine.isEmpty())
                    ctx.getString(R.string.next_stop_) + nextStopName + "\n" + ctx.getString(R.string.get_off_at_next_stop)
                else
                    ctx.getString(R.string.next_stop) + "\n" + nextStopName + "\n" + ctx.getString(R.string.get_off_at_next_stop)

                // Speech always uses the one-line label form, whatever currentLine is.
                mi.speech = ctx.getString(R.string.next_stop_) + nextStopName + " " + ctx.getString(R.string.get_off_at_next_stop)
                return mi

            }

            fun nextStopAtStop(ctx: Context, nextStopName: String?, currentStopName: String?, currentLine: String?): RouteInstruction {

                var instruction: String
                instruction = if (currentLine == null || currentLine.isEmpty())
                    ctx.getString(R.string.next_stop_) + nextStopName
                else
                    ctx.getString(R.string.next_stop) + "\n" + nextStopName
                var speech: String

                // Speech depends on currentStopName while text depends on currentLine, so the two
                // can differ in shape.
                speech = if (currentStopName.isNullOrEmpty())
                    ctx.getString(R.string.next_stop_) + nextStopName
                else
                    ctx.getString(R.string.you_are_at_stop_) + currentStopName + " " + ctx.getString(R.string.next_stop_) + nextStopName

                val mi = RouteInstruction()
                mi.speech = speech
                mi.text = instruction
                mi.type = 345
                return mi
            }

            fun transfer(nextStopName: String?, currentLine: String?, nextLine: String?, nextVendor: String?, ctx: Context): RouteInstruction {
                val mi = RouteInstruction()
                // The labelled lambda picks the vendor-less or vendor-naming transfer phrase and
                // is called once when text is built.
                val nextInstruction = fnl@{
                    if(AppSession.getInstance().isSingleVendor)
                        return@fnl ctx.getString(R.string.get_off_vehicle_and_take_x, nextLine)
                    return@fnl ctx.getString(R.string.get_off_vehicle_and_take_x_of_y, nextLine, nextVendor)
                }
                mi.text = nextStopName + '\n' + nextInstruction()
                mi.speech = mi.text!!.replace("\n", " ")
                mi.type = 345
                return mi
            }

            fun walkToStop(ctx: Context, nextStop: String?, nextLine: String?, nextVendor: String?): RouteInstruction {

                val mi = RouteInstruction()
                // No type is set, so this step keeps a null type.
                mi.text = ctx.getString(R.string.get_off_vehicle) + "\n" + ctx.getString(R.string.walk_until) + "\n" + nextStop
                mi.speech = mi.text!!.replace("\n", " ")
                return mi

            }

            fun getOffAndWalk(nextStopName: String?, currentLine: String?, instructions: String?, ctx: Context): RouteInstruction {

                val mi = RouteInstruction()
                // The caller's instructions string becomes the last line verbatim.
                mi.text = nextStopName + "\n" + ctx.getString(R.string.get_off_vehicle_) + "\n" + instructions
                mi.speech = mi.text!!.replace("\n", " ")
                mi.type = 345
                return mi

            }

            fun plainInstruction(instructions: String): RouteInstruction {

                val mi = RouteInstruction()
                mi.speech = instructions
                mi.text = instructions
                // The caller's string is used unchanged for both text and speech, so any newlines
                // in it are spoken as given.
                mi.type = 123
                return mi

            }

            fun walkThenBoard(stopName: String?, line: String?, vendor: String?, ctx: Context): RouteInstruction {

                val mi = RouteInstruction()
                // The boarding phrase goes on the third line, after the walk label and stop name.
                mi.text = ctx.getString(R.string.walk_until) + '\n' + stopName + '\n' + if(AppSession.getInstance().isSingleVendor) ctx.getString(R.string.take_x, line) else ctx.getString(R.string.take_x_of_y, line, vendor)
                mi.speech = mi.text!!.replace("\n", " ")
                mi.type = 123
                return mi

            }
        }




}
