// Stand-in for the app's backend, which cannot be had: a small HTTP server for the 27 requests in api/request,
// with state in memory seeded from data.json beside this file. Run it as a program with the port as its argument.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/**
 * Answers the app's JSON requests from state that lives only as long as the instance: data.json is
 * parsed once at construction, and users, login tokens, orders and mailed codes are held in
 * memory. handle runs route under synchronized(this), turning a thrown Status into its code and
 * message and any other exception into 400. route demands a Security-Token header equal to the MD5
 * hex of today's GMT date as dd/MM/yyyy, else 403, then maps Authorization-Token to the user that
 * account(..., true) issued it to. Paths under /images/ skip these checks. Opening states and
 * promo dates follow clock, but creationDate uses LocalDateTime.now().
 */
class BackendServer(dataFile: File = File("stubs/server/data.json"), private val clock: () -> LocalDateTime = { LocalDateTime.now() }) {

    class Status(val code: Int, message: String) : Exception(message)

    private class User(val id: Int, var email: String, var password: String?, var name: String, val externalId: String?) {
        var phone = ""
        var callingCode: Int? = null
        var optIn = JsonObject()
        var deviceToken: String? = null
        var card: JsonObject? = null
        var resetCode: String? = null
        var deleteCode: String? = null
    }

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val users = ArrayList<User>()
    private val tokens = HashMap<String, User>()
    private val orders = ArrayList<Pair<User, JsonObject>>()
    /** Push tokens registered for each family. */
    val devices = HashMap<String, Int>()
    private val ids = AtomicInteger(1000)
    private var server: HttpServer? = null

    /** An order as the restaurant's side sees it, to accept (isCompleted) or cancel (isCanceled) it. */
    fun order(orderId: Int): JsonObject = synchronized(this) { orders.first { it.second["orderId"].asInt == orderId }.second }

    /** Every code a user would get by e-mail, newest last: the server's stand-in for a mailbox. */
    val mailLog = ArrayList<String>()

    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        // the family's logo and background, at the addresses familyReply gives them
        http.createContext("/images/") { exchange -> sendFile(exchange, data["images"].asJsonObject) }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var reply: String
        try {
            reply = synchronized(this) { route(exchange) }
        } catch (e: Status) {
            status = e.code
            reply = e.message ?: ""
        } catch (e: Exception) {
            status = 400
            reply = e.toString()
        }
        println("${exchange.requestMethod} ${exchange.requestURI} -> $status")
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        exchange.close()
    }

    private fun route(exchange: HttpExchange): String {
        val uri = exchange.requestURI
        val path = uri.path.trimStart('/')
        val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        if (exchange.requestHeaders.getFirst("Security-Token") != securityToken()) throw Status(403, "Bad Security-Token")
        val user = exchange.requestHeaders.getFirst("Authorization-Token")?.let { tokens[it] }
        fun auth(): User = user ?: throw Status(401, "Not logged in")
        val segments = path.split("/")
        val last = segments.last()

        return when {
            path.startsWith("api/Restaurant/GetFamilyById/") -> familyReply(last, exchange.requestHeaders.getFirst("Host"))
            path == "api/AppCustomization/GetCustomizations" -> data["customizations"].toString()
            path == "api/User/CheckVersion" -> checkVersion(query["version"] ?: "")
            path == "api/Country/GetCountries" -> data["countries"].toString()
            path.startsWith("api/Restaurant/GetMenu/") -> restaurant(last.toInt())["menu"].toString()
            path.startsWith("api/Restaurant/GetOpeningTimes/") -> openingInfo(restaurant(last.toInt())).toString()
            path == "api/Notification/RegisterDevice" -> {
                devices[json.str("DeviceToken") ?: throw Status(400, "No DeviceToken")] = json["FamilyId"].asInt
                "{}"
            }
            path == "api/User/CreateUser" -> {
                val email = json.str("Email") ?: throw Status(400, "No Email")
                if (findUser(email) != null) throw Status(409, "Email already registered")
                val created = User(ids.incrementAndGet(), email, json.str("Password"), json.str("Name") ?: json.str("FirstName") ?: "", null)
                created.phone = json.str("Phone") ?: ""
                created.callingCode = json["CallingCode"]?.takeIf { !it.isJsonNull }?.asInt
                users.add(created)
                account(created, true)
            }
            path == "api/User/IsEmailRegistered" -> "{\"alreadyRegistrered\":${findUser(query["email"] ?: "") != null}}"
            path == "api/User/LoginV2" -> {
                val found = findUser(json.str("Email") ?: "") ?: throw Status(401, "Unknown e-mail")
                when {
                    found.password == null -> account(found, false)
                    found.password != json.str("Password") -> throw Status(401, "Wrong password")
                    else -> account(found, true)
                }
            }
            path == "api/User/ExternalLogin" -> {
                val found = users.firstOrNull { it.externalId == json.str("IdToken") }
                if (found == null) "{\"result\":false,\"hasLocalAccount\":false}" else account(found, true)
            }
            path == "api/User/ExternalCreateUser" -> {
                val idToken = json.str("IdToken") ?: throw Status(400, "No IdToken")
                if (users.any { it.externalId == idToken }) throw Status(409, "Already registered")
                val created = User(ids.incrementAndGet(), "", null, "", idToken)
                users.add(created)
                account(created, true)
            }
            path == "api/User/GetUserInfo" -> account(auth(), true)
            path == "api/User/UpdateUserInfo" -> {
                val u = auth()
                json.str("name")?.let { u.name = it }
                (json.str("phone") ?: json.str("Phone"))?.let { u.phone = it }
                (json["callingCode"] ?: json["CallingCode"])?.takeIf { !it.isJsonNull }?.let { u.callingCode = it.asInt }
                json["optInOptions"]?.takeIf { it.isJsonObject }?.let { u.optIn = it.asJsonObject }
                json.str("androidDeviceToken")?.let { u.deviceToken = it }
                "{\"result\":true}"
            }
            path == "api/User/RequestPasswordReset" -> {
                val found = findUser(json.str("Email") ?: "") ?: throw Status(404, "Unknown e-mail")
                found.resetCode = mail(found, "password reset")
                "{}"
            }
            path == "api/User/VerifyPasswordReset" -> {
                val found = findUser(json.str("Email") ?: "") ?: throw Status(404, "Unknown e-mail")
                if (found.resetCode == null || found.resetCode != json.str("ConfirmationToken")) return account(found, false)
                if (json.str("NewPassword") != json.str("VerifyPassword")) throw Status(400, "Passwords differ")
                found.password = json.str("NewPassword")
                found.resetCode = null
                account(found, true)
            }
            path == "api/User/RequestAccountDeletionPassword" -> {
                val u = auth()
                u.deleteCode = mail(u, "account deletion")
                "{}"
            }
            path == "api/User/DeleteAccount" -> {
                val u = auth()
                // the mailed code, or the account's own password
                val given = json.str("Password")
                if ((u.deleteCode == null || u.deleteCode != given) && (u.password == null || u.password != given)) {
                    "{\"result\":false,\"error\":\"Wrong code\",\"errorCode\":1}"
                } else {
                    users.remove(u)
                    tokens.values.removeAll { it === u }
                    "{\"result\":true}"
                }
            }
            path.startsWith("api/User/GetBraintreeClientToken/") -> {
                restaurant(last.toInt())
                auth()
                "{\"clientToken\":\"${UUID.randomUUID()}\"}"
            }
            path == "api/User/GetCreditCard" -> (auth().card ?: JsonObject().apply { addProperty("result", false) }).toString()
            path == "api/User/UpdateCreditCard_Vzero" -> {
                val u = auth()
                val card = cardFromNonce(json.str("paymentMethodNonce") ?: throw Status(400, "No nonce"))
                u.card = card
                card.toString()
            }
            path == "api/User/DeleteCreditCard" -> {
                val u = auth()
                val had = u.card != null
                u.card = null
                "{\"result\":$had}"
            }
            path == "api/Order/CalculatePaymentFees" -> {
                auth()
                restaurant(json["restaurantId"].asInt)["paymentFees"].toString()
            }
            path == "api/Order/CreateOrderAndPayBill_Vzero" -> createOrder(auth(), json)
            path.startsWith("api/Order/GetOrderById/") -> {
                val u = auth()
                val order = orders.firstOrNull { it.first === u && it.second["orderId"].asInt == last.toInt() }?.second
                    ?: throw Status(404, "No such order")
                orderModel(order).toString()
            }
            path.startsWith("api/Order/GetOrdersHistory/") -> {
                val u = auth()
                JsonArray().apply {
                    orders.filter { it.first === u && it.second["restaurantId"].asInt == last.toInt() }
                        .reversed().forEach { add(it.second) }
                }.toString()
            }
            path == "api/PromoCode/Check" -> {
                auth()
                checkPromo(query["code"] ?: "", query["restaurantId"]?.toInt() ?: 0)
            }
            else -> throw Status(404, "No route for $path")
        }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun securityToken(): String {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("GMT")
        val digest = MessageDigest.getInstance("MD5").digest(format.format(Date()).toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }

    private fun findUser(email: String) = users.firstOrNull { it.email.equals(email, ignoreCase = true) && email.isNotEmpty() }

    private fun mail(user: User, purpose: String): String {
        val code = String.format("%04d", Random.nextInt(10_000))
        val line = "mail to ${user.email}: your $purpose code is $code"
        mailLog.add(line)
        println(line)
        return code
    }

    private fun account(user: User, result: Boolean): String {
        val reply = JsonObject()
        if (result) {
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            reply.addProperty("Token", token)
        }
        reply.addProperty("name", user.name)
        reply.addProperty("email", user.email)
        reply.addProperty("phone", user.phone)
        user.callingCode?.let { reply.addProperty("callingCode", it) }
        reply.addProperty("result", result)
        reply.add("optInOptions", user.optIn)
        reply.addProperty("hasLocalAccount", user.password != null)
        reply.addProperty("isSocialLogin", user.externalId != null)
        reply.addProperty("message", user.deviceToken)
        return reply.toString()
    }

    private fun restaurants(): List<JsonObject> = data["restaurants"].asJsonArray.map { it.asJsonObject }

    private fun restaurant(id: Int): JsonObject =
        restaurants().firstOrNull { it["restaurantId"].asInt == id } ?: throw Status(404, "No restaurant $id")

    private fun familyReply(familyId: String, host: String): String {
        val family = data["family"].asJsonObject.deepCopy()
        if (family["FamilyId"].asString != familyId) throw Status(404, "No family $familyId")
        listOf("RealBackgroundPath", "AppLogoPath").forEach { family.addProperty(it, "http://$host/images/" + family[it].asString) }
        val list = JsonArray()
        for (r in restaurants()) {
            val copy = r.deepCopy()
            listOf("menu", "paymentFees", "vacations").forEach { copy.remove(it) }
            copy.add("openingTimeInfo", openingInfo(r))
            list.add(copy)
        }
        family.add("Resturants", list)
        return family.toString()
    }

    private fun checkVersion(version: String): String {
        val info = data["appVersion"].asJsonObject
        fun parts(v: String) = v.split(".").map { it.toIntOrNull() ?: 0 }
        fun older(a: String, b: String): Boolean {
            val x = parts(a)
            val y = parts(b)
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d < 0
            }
            return false
        }
        val reply = JsonObject()
        reply.addProperty("needUpdate", older(version, info["current"].asString))
        reply.addProperty("forceUpdate", older(version, info["minimum"].asString))
        reply.addProperty("appLink", info["appLink"].asString)
        return reply.toString()
    }

    /** The opening state of a restaurant now: open, pre-order before today's opening, closed or on vacation. */
    fun openingInfo(r: JsonObject): JsonObject {
        val now = clock()
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        val days = r["openTime"].asJsonArray.map { it.asJsonObject }
        val today = now.dayOfWeek.value - 1
        fun day(index: Int) = days.firstOrNull { it["dayOfWeek"].asInt == index && !it["isClosed"].asBoolean }
        val info = JsonObject()
        val next = JsonObject()
        val takeaway = JsonArray()
        val vacation = r["vacations"].asJsonArray.map { it.asJsonObject }.firstOrNull {
            !now.toLocalDate().isBefore(LocalDate.parse(it["closedFrom"].asString)) &&
                !now.toLocalDate().isAfter(LocalDate.parse(it["closedTo"].asString))
        }
        val todayHours = day(today)
        val from = todayHours?.let { LocalTime.parse(it["openHourFrom"].asString) }
        val to = todayHours?.let { LocalTime.parse(it["openHourTo"].asString) }
        val time = now.toLocalTime()
        val state = when {
            vacation != null -> "Vacation"
            from != null && to != null && !time.isBefore(from) && time.isBefore(to) -> "Open"
            from != null && time.isBefore(from) -> "PreOrder"
            else -> "Closed"
        }
        val shown = if (state == "Open" || state == "PreOrder") todayHours
            else (1..7).map { (today + it) % 7 }.firstNotNullOfOrNull { day(it) }
        next.addProperty("openingState", state)
        next.addProperty("isPreOrder", state == "PreOrder")
        next.addProperty("canOrder", state == "Open" || state == "PreOrder")
        next.addProperty("isClosed", state == "Closed" || state == "Vacation")
        next.addProperty("isCurrentDay", shown === todayHours)
        shown?.let {
            next.addProperty("dayOfWeek", it["dayOfWeek"].asInt)
            next.addProperty("openHourFrom", it["openHourFrom"].asString)
            next.addProperty("openHourTo", it["openHourTo"].asString)
        }
        if (state == "Open" || state == "PreOrder") {
            if (state == "Open") takeaway.add("ASAP")
            var slot = maxOf(time.plusMinutes(r["takeAwayTime"].asLong), from!!)
            slot = slot.withMinute(slot.minute / 15 * 15).withSecond(0).withNano(0).plusMinutes(15)
            while (slot.isBefore(to) && slot.isAfter(time)) {
                takeaway.add(slot.format(hhmm))
                slot = slot.plusMinutes(15)
            }
        }
        info.add("nextOpeningTime", next)
        info.add("takeawayTimeList", takeaway)
        info.add("deliveryTimeList", JsonArray())
        val vacations = JsonObject()
        vacation?.let { vacations.add("currentVacation", it) }
        info.add("vacation", vacations)
        return info
    }

    /** A card as the card stand-in's nonce describes it: "nonce-<brand>-<last four>-<MM/yy>[-3ds]". */
    private fun cardFromNonce(nonce: String): JsonObject {
        val parts = nonce.split("-")
        if (parts.size < 4 || parts[0] != "nonce") throw Status(400, "Unknown payment method nonce")
        val card = JsonObject()
        card.addProperty("result", true)
        // Cards carry the fee sub-type of their brand: visa or master-card.
        card.addProperty("cardType", if (parts[1] == "MasterCard") "master-card" else parts[1].lowercase())
        card.addProperty("maskedNumber", "**** **** **** ${parts[2]}")
        card.addProperty("expDate", parts[3])
        // A saved card keeps asking for 3-D Secure when its number did.
        card.addProperty("token", "token-${UUID.randomUUID()}" + if (nonce.endsWith("-3ds")) "-3ds" else "")
        card.addProperty("isExpired", false)
        return card
    }

    private fun createOrder(user: User, json: JsonObject): String {
        val r = restaurant(json["restaurantId"].asInt)
        val state = openingInfo(r)["nextOpeningTime"].asJsonObject["openingState"].asString
        val reply = JsonObject()
        if (state != "Open" && state != "PreOrder") {
            reply.addProperty("result", false)
            reply.addProperty("error", "The restaurant is closed")
            return reply.toString()
        }
        val items = json["items"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        if (items.size() == 0) throw Status(400, "Empty order")
        val categories = r["menu"].asJsonArray.map { it.asJsonObject }
        // The lines of each menu category, as the order's categories list them
        val lines = LinkedHashMap<JsonObject, JsonArray>()
        var total = 0.0
        for (element in items) {
            val item = element.asJsonObject
            val id = item["id"].asInt
            val category = categories.firstOrNull { c -> c["restaurantMenuItems"].asJsonArray.any { it.asJsonObject["restaurantMenuItemId"].asInt == id } }
                ?: throw Status(400, "Item $id is not on the menu")
            val menuItem = category["restaurantMenuItems"].asJsonArray.map { it.asJsonObject }.first { it["restaurantMenuItemId"].asInt == id }
            val groups = category["restaurantMenuAddons"].asJsonArray.map { it.asJsonObject }
            val addonItems = groups.flatMap { g -> g["restaurantMenuAddonItems"].asJsonArray.map { it.asJsonObject to g["isPriceLevelOne"].asBoolean } }
            val chosen = (item["addons"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).map { a ->
                val addonId = a.asJsonObject["id"].asInt
                addonItems.firstOrNull { it.first["restaurantMenuAddonItemId"].asInt == addonId } ?: throw Status(400, "Add-on $addonId is not on the menu")
            }
            // A price-level option (a size) picks the item's price of that level and the level of the other add-ons.
            val level = chosen.firstOrNull { it.second }?.first?.get("orderBy")?.asInt
            var unit = level?.let { menuItem["priceLevel$it"]?.asDouble } ?: menuItem["price"].asDouble
            val addons = JsonArray()
            for ((addon, priceLevel) in chosen) {
                val price = if (priceLevel) unit
                    else level?.let { addon["priceLevel$it"]?.asDouble } ?: addon["price"].asDouble
                if (!priceLevel) unit += price
                addons.add(JsonObject().apply { addProperty("id", addon["restaurantMenuAddonItemId"].asInt); addProperty("title", addon["title"].asString); addProperty("price", price) })
            }
            unit *= (100 - category["discount"].asInt) / 100.0
            val qty = item["qty"].asInt
            total += unit * qty
            lines.getOrPut(category) { JsonArray() }.add(JsonObject().apply {
                addProperty("id", id); addProperty("qty", qty); addProperty("price", unit)
                addProperty("title", menuItem["title"].asString); add("addons", addons)
            })
        }
        val promo = json["promoCodeId"]?.takeIf { !it.isJsonNull }?.asInt?.let { pid ->
            data["promoCodes"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["Id"].asInt == pid }
        }
        val promoDiscount = promo?.let { total * it["DiscountPercent"].asInt / 100.0 } ?: 0.0
        val offer = json["specialOfferId"]?.takeIf { !it.isJsonNull }?.asInt?.let { oid ->
            r["specialOffers"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["specialOfferId"].asInt == oid && it["enabled"].asBoolean && total >= it["minimumAmount"].asDouble }
        }
        val offerDiscount = offer?.let { total * it["discountPercent"].asInt / 100.0 } ?: 0.0
        val fee = json["paymentFee"]?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
        val amount = Math.round((total - promoDiscount - offerDiscount + fee) * 100) / 100.0
        // 1 cash, 2 MobilePay, 3 card, as in data.json's payment fees
        val paidBy = json["paidBy"]?.takeIf { !it.isJsonNull }?.asInt ?: 1
        if (paidBy == 3) {
            val nonce = json.str("paymentMethodNonce").orEmpty().ifEmpty { json.str("paymentMethodToken").orEmpty() }
            if (nonce.isEmpty()) throw Status(400, "No card")
            val threeDs = nonce.endsWith("-3ds") || json.str("paymentMethodToken").orEmpty().endsWith("-3ds")
            if (threeDs && json["isThreeDs"]?.asBoolean != true) {
                reply.addProperty("result", false)
                reply.addProperty("errorCode", 4010)
                reply.addProperty("nonceFor3Ds", nonce)
                return reply.toString()
            }
        }
        // MobilePay registers its order first, then sends the sale for the same MobilePay order id.
        val mobilePayOrderId = json.str("mobilePayOrderId")
        if (paidBy == 2 && mobilePayOrderId != null) {
            orders.map { it.second }.firstOrNull { it.str("mobilePayOrderId") == mobilePayOrderId }?.let {
                it.addProperty("mobilePayTransactionId", json.str("mobilePayTransactionId"))
                reply.addProperty("result", true)
                reply.addProperty("orderId", it["orderId"].asInt)
                return reply.toString()
            }
        }
        val orderId = ids.incrementAndGet()
        val created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")) + "Z"
        val order = JsonObject()
        order.addProperty("orderId", orderId)
        order.addProperty("restaurantId", r["restaurantId"].asInt)
        order.addProperty("creationDate", created)
        order.addProperty("pickupTime", json.str("pickupTime") ?: "")
        order.addProperty("asap", json["asap"]?.takeIf { !it.isJsonNull }?.asBoolean ?: false)
        order.addProperty("customizeOrder", json.str("customizeOrder"))
        order.addProperty("isTakeaway", true)
        order.addProperty("isDelivery", false)
        order.addProperty("isCompleted", false)
        order.addProperty("isCanceled", false)
        order.addProperty("paidBy", paidBy)
        order.addProperty("paymentSubType", json.str("paymentSubType"))
        order.addProperty("mobilePayOrderId", mobilePayOrderId)
        order.addProperty("paymentFee", fee)
        order.addProperty("total", Math.round(total * 100) / 100.0)
        order.addProperty("totalAmount", amount)
        promo?.let { order.addProperty("promoCode", it["Code"].asString); order.addProperty("promoCodeDiscount", it["DiscountPercent"].asInt) }
        order.addProperty("promoCodeDiscountAmount", promoDiscount)
        offer?.let { order.add("specialOffer", it) }
        order.addProperty("specialOfferDiscount", offerDiscount)
        order.add("categories", JsonArray().apply {
            lines.forEach { (category, items) ->
                add(JsonObject().apply { addProperty("id", category["restaurantMenuCategoryId"].asInt); addProperty("title", category["title"].asString); add("items", items); add("restaurantMenuItems", items) })
            }
        })
        orders.add(user to order)
        reply.addProperty("result", true)
        reply.addProperty("errorCode", 0)
        reply.addProperty("orderId", orderId)
        reply.addProperty("transactionId", "tx-$orderId")
        return reply.toString()
    }

    private fun orderModel(order: JsonObject): JsonObject {
        val r = restaurant(order["restaurantId"].asInt)
        val model = JsonObject()
        model.addProperty("totalAmount", order["totalAmount"].asDouble)
        model.addProperty("isCompleted", order["isCompleted"].asBoolean)
        model.addProperty("isCanceled", order["isCanceled"].asBoolean)
        model.addProperty("creationDate", order["creationDate"].asString)
        model.add("order", order)
        model.add("localTimes", JsonObject().apply {
            addProperty("createdDate", order["creationDate"].asString)
            addProperty("acceptedDate", order["creationDate"].asString)
            addProperty("pickupDate", order["pickupTime"].asString)
        })
        model.add("restaurantInfo", JsonObject().apply {
            addProperty("name", r["name"].asString)
            addProperty("address", r["address"].asString)
            addProperty("phone", r["phone"].asString)
            addProperty("supportNumber", r["phone"].asString)
            addProperty("country", r["country"].asJsonObject["Code"].asString)
            add("nextOpeningTime", openingInfo(r)["nextOpeningTime"])
        })
        return model
    }

    private fun checkPromo(code: String, restaurantId: Int): String {
        val today = clock().toLocalDate()
        val promo = data["promoCodes"].asJsonArray.map { it.asJsonObject }.firstOrNull {
            it["Code"].asString.equals(code, ignoreCase = true) && it["RestaurantId"].asInt == restaurantId
        }
        val reply = JsonObject()
        val valid = promo != null && !today.isBefore(LocalDate.parse(promo["ActiveFrom"].asString)) &&
            !today.isAfter(LocalDate.parse(promo["ActiveTo"].asString))
        reply.addProperty("Result", valid)
        if (valid) reply.add("PromoCode", promo) else reply.addProperty("Error", if (promo == null) "Unknown code" else "Code expired")
        return reply.toString()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 8080
            val data = File(args.getOrNull(1) ?: "stubs/server/data.json")
            val started = BackendServer(data).start(port)
            println("Backend stand-in listening on http://127.0.0.1:$started/")
        }
    }
}
