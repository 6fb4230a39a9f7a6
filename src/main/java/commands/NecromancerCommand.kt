/*
 * Models the two commands sent to devices in messaging payloads, each with a fixed numeric id: 0
 * adds a ghost, 1 makes it speak. toJson builds an outgoing message from the registration ids, the
 * id and the payload that each subclass supplies through getPayload. The companion's parse reads a
 * command object back and picks a payload parser by its id. Ids and field names must therefore
 * match between the payload builders and the parsers.
 */
package commands

import com.pelvevel.doghostsexist.Ghost
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

sealed class NecromancerCommand private constructor(private val commandId: Int) {

	abstract fun getPayload(): JSONObject

	// Wraps the command payload in a message addressed to the given registration ids
	fun toJson(fcmIds: List<String>): JSONObject {
		val json = JSONObject()

		val regIds = JSONArray()
		fcmIds.forEach { regIds.put(it) }
		json.put("registration_ids", regIds)

		val command = JSONObject()
		command.put("command", commandId)
		command.put("data", getPayload())

		// The command is nested under data.DoGhostsExists, for example
		// {"registration_ids":["a"],"data":{"DoGhostsExists":{"command":1,"data":{"msg":["hi"]}}}}.
		val data = JSONObject()
		data.put("DoGhostsExists", command)
		json.put("data", data)

		return json
	}

	data class AddGhostCommand(
	   val name: String,
	   val mood: Ghost.Mood,
	   val lifeSpan: Long) : NecromancerCommand(0)
	{

		/**
		 * The Int mood indexes MOODS directly, which is the same lookup that parse uses for a
		 * received mood.
		 */
		constructor(name: String, mood: Int, lifeSpan: Long)
		 : this(name, Ghost.Mood.MOODS[mood], lifeSpan)

		override fun getPayload(): JSONObject
		{
			val json = JSONObject()
			try
			{
				json.put("name", name)
				// Mood is sent as its ordinal, and parse maps it back through MOODS, so both must
				// share the same order.
				json.put("mood", mood.ordinal)
				json.put("lifeSpan", lifeSpan)
			}
			catch (e: JSONException)
			{
				Timber.e(e)
			}
			return json
		}
	}

	data class SpeakCommand(val messages: List<String>) : NecromancerCommand(1)
	{
		override fun getPayload(): JSONObject
		{
			val json = JSONObject()
			try
			{
				val msgs = JSONArray()
				// Empty strings are dropped, so a parsed SpeakCommand can hold fewer messages than
				// the one that was built.
				messages.filter { it.isNotEmpty() }.forEach { msgs.put(it) }
				json.put("msg", msgs)
			}
			catch (e: JSONException)
			{
				Timber.e(e)
			}
			return json
		}
	}

	companion object CommandFactory {

		@Throws(JSONException::class)
		private fun parseAddGhost(payload: JSONObject): AddGhostCommand
		{
			val name = payload.getString("name")
			val mood = Ghost.Mood.MOODS[payload.getInt("mood")]
			val lifeSpan = payload.getLong("lifeSpan")
			return AddGhostCommand(name, mood, lifeSpan)
		}

		@Throws(JSONException::class)
		private fun parseSpeak(payload: JSONObject): SpeakCommand
		{
			val msgs = payload.getJSONArray("msg")
			val messages = mutableListOf<String>()

			for (i in 0 until msgs.length())
			{
				messages.add(msgs.getString(i))
			}
			return SpeakCommand(messages)
		}

		/**
		 * Expects the object found under DoGhostsExists, not the whole message. Malformed JSON, a
		 * missing or mistyped field and an unknown id all end in IllegalStateException.
		 */
		fun parse(json: String): NecromancerCommand {
			try {
				val o = JSONObject(json)
				val commandId = o.getInt("command")
				val data = o.getJSONObject("data")
				return when (commandId) {
					0-> parseAddGhost(data)
					1->parseSpeak(data)
					else-> throw IllegalStateException("Unknown command when creating NecromancerCommand. Received: $commandId")
				}
			} catch (e: JSONException) {
				throw IllegalStateException("Error parsing command: $json");
			}
		}
	}
}
