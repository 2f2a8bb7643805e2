// Stand-in for the app's backend (REST under /api/), media server (/media/) and socket.io chat server.
// Contract: shared spec api.md. Data lives in memory, starting from seed.json. Run: node server.js (PORT, default 8099).
'use strict';
const http = require('http');
const path = require('path');
const fs = require('fs');

const PORT = +process.env.PORT || 8099;
const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
Object.assign(db, { notes: [], checkins: [], dsrs: [], pos: [], imagenotes: [], voicenotes: [], messages: [], teammessages: [], leaves: [], logs: [] });
const uploads = new Map(); // stored file name -> { data, type }
let seq = 0;

const s = v => (v == null ? '' : String(v));
const today = () => new Date(Date.now() - new Date().getTimezoneOffset() * 60000).toISOString().slice(0, 10);
const isDate = v => /^\d{4}-\d{2}-\d{2}/.test(s(v));
const coord = v => (s(v).trim() !== '' && isFinite(v) ? s(v).trim() : '');
const counters = {}; // ids are never reused, even after deletes
const nextId = (name, key) => String(counters[name] = Math.max(counters[name] || 0, ...db[name].map(x => +x[key] || 0)) + 1);
const emp = id => db.employees.find(e => e.emp_id === s(id));
const empByEmail = m => db.employees.find(e => e.emp_email.toLowerCase() === s(m).trim().toLowerCase());
const cust = id => db.customers.find(c => c.cust_id === s(id));
const custName = id => s((cust(id) || {}).cust_name);
const descOf = (list, id) => s((list.find(x => x.id === s(id)) || {}).desc);
const stateDesc = code => s((db.states.find(x => x.code === code) || {}).desc);
const countryDesc = code => s((db.countries.find(x => x.code === code) || {}).desc);
const address = c => ['address1', 'address2', 'street', 'town', 'city'].map(k => s(c[k])).filter(Boolean).join(', ');
const custItem = c => ({ cust_id: c.cust_id, cust_name: s(c.cust_name), phoneNo: s(c.phone_no), address: address(c),
	cust_type: s((db.customertypes.find(t => t.id === s(c.custtype)) || {}).name), lat: coord(c.latitude), lon: coord(c.longitude),
	status: s(c.status), createddate: c.created_date });
// A followup_date sent as "" (or unparsable) becomes the created date, so lists always carry valid yyyy-MM-dd dates.
const stamp = b => { const d = today(); return { created_date: d, followup_date: isDate(b.followup_date) ? s(b.followup_date).slice(0, 10) : d, followup_given: isDate(b.followup_date) }; };
const noteRows = () => db.notes.concat(db.checkins.filter(c => c.notes != null));
const noteItem = n => ({ cust_name: custName(n.cust_id), notes: s(n.notes), created_date: n.created_date, followup_date: n.followup_date,
	notes_type_desc: n.notes_type === undefined ? 'Check-in' : descOf(db.notestypes, n.notes_type) });
const mediaItem = key => n => ({ empid: n.empid, notes_type_desc: descOf(db.notestypes, n.notes_type), cust_name: custName(n.cust_id),
	followup_date: n.followup_date, created_date: n.created_date, [key]: n[key] });
const rad = d => d * Math.PI / 180;
const km = (a1, o1, a2, o2) => 12742 * Math.asin(Math.sqrt(Math.sin(rad(a2 - a1) / 2) ** 2 + Math.cos(rad(a1)) * Math.cos(rad(a2)) * Math.sin(rad(o2 - o1) / 2) ** 2));
const CUSTOMER_FIELDS = ['cust_name', 'custtype', 'contact1', 'contact2', 'remarks', 'fax', 'address1', 'address2', 'phone_no', 'street', 'town',
	'city', 'state', 'country', 'pincode', 'latitude', 'longitude', 'website', 'email'];
const EMPLOYEE_FIELDS = ['emp_email', 'first_name', 'middle_name', 'last_name', 'mobile_phone_no', 'home_phone_no', 'address1', 'address2',
	'street', 'city', 'town', 'state', 'country', 'pincode'];
const pick = (b, keys) => Object.fromEntries(keys.filter(k => b[k] !== undefined).map(k => [k, s(b[k])]));
const ok = what => ({ Message: what + ' Successfully' });
// Tracking status of an employee: the last one posted through insertlog or logout, else "No".
const lastStatus = id => s((db.logs.filter(l => l.emp_id === id).pop() || { status: 'No' }).status);

const api = {
	devicelogin(b) {
		const e = empByEmail(b.email);
		if (!e) return { Message: 'Email not Register' };
		if (e.password !== s(b.password)) return { Message: 'Failed' };
		// Device rule: an empty stored device_id accepts any device and binds the one sent; afterwards another one is refused.
		if (!e.device_id) e.device_id = s(b.device_id);
		else if (e.device_id !== s(b.device_id)) return { Message: 'Device not registered for this account' };
		return { fname: e.first_name, lname: e.last_name, email: e.emp_email, level: e.level, password: e.password, empid: e.emp_id,
			device_id: e.device_id, role_id: e.role_id, geo_status: lastStatus(e.emp_id), support_phone_no: e.support_phone_no, speed: e.speed, speed_divider: e.speed_divider };
	},
	insertlog(b) { db.logs.push({ emp_id: s(b.emp_id), status: s(b.status), date: today() }); return ok('Log added'); },
	insertlatlon(b) { const e = emp(b.emp_id); if (e) { e.lat = coord(b.lat); e.lon = coord(b.lon); } return ok('Location added'); },
	emailcheck: b => ({ Message: empByEmail(b.email) ? 'Email Find' : 'Error' }),
	forgotpassword: b => (empByEmail(b.email) ? ok('Password sent') : { Message: 'Email not found' }),
	logout(b) { db.logs.push({ emp_id: s(b.empid), status: 'No', date: today() }); return ok('Logout'); },

	customerbyempid: b => db.customers.filter(c => c.created_by === s(b.empid)).map(custItem),
	customerlist: b => db.customers.filter(c => c.created_by === s(b.empid)).map(custItem),
	// The employee's customers within 25 km of the given position, nearest first.
	nsmcustempcheckinmapping: b => db.customers.filter(c => c.created_by === s(b.empid) && coord(c.latitude) && coord(c.longitude))
		.map(c => [km(+b.lat || 0, +b.lon || 0, +c.latitude, +c.longitude), c]).filter(x => x[0] <= 25)
		.sort((x, y) => x[0] - y[0]).map(x => custItem(x[1])),
	customertypelist: () => db.customertypes.map(t => ({ id: t.id, name: t.name })),
	Country: () => db.countries.map(c => ({ countryCode: c.code, countryDesc: c.desc, country_code: c.code, country_desc: c.desc })),
	State: () => db.states.map(x => ({ stateCode: x.code, stateDesc: x.desc, countryCode: x.countryCode, state_code: x.code, state_desc: x.desc, country_code: x.countryCode })),
	addcustomer(b) {
		const c = Object.assign({ cust_id: nextId('customers', 'cust_id'), status: s(b.status || 'No'), created_by: s(b.created_by), created_date: today() }, pick(b, CUSTOMER_FIELDS));
		db.customers.push(c);
		return ok('Customer added');
	},
	customerdetails(b) {
		const c = cust(b.cust_id);
		if (!c) return { Message: 'Error: no such customer' };
		const r = { state_desc: stateDesc(c.state), country_desc: countryDesc(c.country), cust_type: custItem(c).cust_type,
			latitude: coord(c.latitude), longitude: coord(c.longitude) };
		for (const k of ['email', 'fax', 'website', 'remarks', 'town', 'contact1', 'contact2', 'cust_name', 'address1', 'address2', 'street', 'city', 'pincode', 'phone_no']) r[k] = s(c[k]);
		return r;
	},
	updatecustomerlocation(b) {
		const c = cust(b.cust_id);
		if (!c) return { Message: 'Error: no such customer' };
		c.latitude = coord(b.latitude); c.longitude = coord(b.longitude);
		return { Message: 'Location Updated Successfully' };
	},
	updatecustomerdetails(b) {
		const c = cust(b.cust_id);
		if (!c) return { Message: 'Error: no such customer' };
		Object.assign(c, pick(b, CUSTOMER_FIELDS), { modified_by: s(b.modified_by) });
		return ok('Customer updated');
	},

	notestypelist: () => db.notestypes,
	natureofvisitlist: () => db.natures,
	addnotes(b) {
		db.notes.push(Object.assign({ id: nextId('notes', 'id'), empid: s(b.empid), cust_id: s(b.cust_id), notes: s(b.notes), notes_type: s(b.notes_type) }, stamp(b)));
		return ok('Notes added');
	},
	getnotesbyempid: b => noteRows().filter(n => n.empid === s(b.empid)).map(noteItem),
	getnoteslist: b => noteRows().filter(n => n.cust_id === s(b.cust_id)).map(noteItem),
	adddsr(b) {
		db.dsrs.push(Object.assign({ dsr_id: nextId('dsrs', 'dsr_id'), empid: s(b.empid), cust_id: s(b.cust_id), notes: s(b.notes), notes_type: s(b.notes_type),
			nature_of_visit: s(b.nature_of_visit), dsrvalue: s(b.dsrvalue || '0.00'), email: s(b.email) }, stamp(b),
			isDate(b.created_date) ? { created_date: s(b.created_date).slice(0, 10) } : {})); // the DSR date picked on the form
		return ok('DSR added');
	},
	getdsrbyempanddate: b => db.dsrs.filter(d => d.empid === s(b.empid) && d.created_date === s(b.created_date).slice(0, 10)).map(d => ({
		dsr_id: d.dsr_id, created_date: d.created_date, cust_name: custName(d.cust_id), notes: d.notes, dsrvalue: d.dsrvalue,
		notes_type_desc: descOf(db.notestypes, d.notes_type), nature_of_visit_desc: descOf(db.natures, d.nature_of_visit), followup_date: d.followup_date })),
	deletedsrbyid(b) { db.dsrs = db.dsrs.filter(d => d.dsr_id !== s(b.dsr_id)); return ok('DSR deleted'); },
	// Alerts of an employee: (1) each of their notes and check-in notes sent with a follow-up date: startDate = created date,
	// endDate = follow-up date, sendType "I" (Immediate) when that date is today or past, else "D" (Deferred);
	// (2) each team message (sendmessage) sent to them or to All ("0"): sendType "I", start and end = the day it was sent.
	getalertbyempid: b => noteRows().filter(n => n.empid === s(b.empid) && n.followup_given).map(n => ({ cust_name: custName(n.cust_id), notes: n.notes,
		startDate: n.created_date, endDate: n.followup_date, sendType: n.followup_date <= today() ? 'I' : 'D' }))
		.concat(db.teammessages.filter(m => m.empid === s(b.empid) || m.empid === '0').map(m => ({ cust_name: 'Team message', notes: m.notes,
			startDate: m.created_date, endDate: m.created_date, sendType: 'I' }))),

	addcheckinnotes(b) {
		const c = { id: nextId('checkins', 'id'), empid: s(b.empid), cust_id: s(b.cust_id || '0'), lat: +b.lat || 0, lon: +b.lon || 0 };
		if (b.notes !== undefined) c.notes = s(b.notes);
		db.checkins.push(Object.assign(c, stamp(b)));
		return ok('Checkin added');
	},

	nearbyemp: b => db.employees.filter(e => e.emp_id !== s(b.empid) && coord(e.lat) && coord(e.lon))
		.map(e => ({ empid: e.emp_id, fname: e.first_name, latitude: e.lat, longitude: e.lon })),
	employeelist: () => db.employees.map(e => ({ empid: e.emp_id, fname: e.first_name, lname: e.last_name })),
	sendmessage(b) { db.teammessages.push({ empid: s(b.empid || '0'), notes: s(b.notes1), created_date: today() }); return { Message: 'Message sent successfully' }; },
	Getmessage: b => db.messages.filter(m => (m.from_uid === s(b.from_uid) && m.to_uid === s(b.to_uid)) || (m.from_uid === s(b.to_uid) && m.to_uid === s(b.from_uid)))
		.map(m => ({ id: m.id, message: m.message, from_uid: m.from_uid, to_uid: m.to_uid })),
	addmessage(b) {
		db.messages.push({ id: nextId('messages', 'id'), message: s(b.message), from_uid: s(b.from_uid), to_uid: s(b.to_uid), from_type: s(b.from_type), to_type: s(b.to_type) });
		return ok('Message added');
	},
	deletemessage(b) {
		let ids = b.id;
		if (typeof ids === 'string') { try { ids = JSON.parse(ids); } catch (e) { ids = ids.split(','); } }
		ids = [].concat(ids).map(x => s(x).trim());
		const before = db.messages.length;
		db.messages = db.messages.filter(m => !ids.includes(m.id));
		return db.messages.length < before ? ok('Message deleted') : { Message: 'No message deleted' };
	},

	addimagenotes(b) { db.imagenotes.push(Object.assign({ empid: s(b.empid), cust_id: s(b.cust_id), notes_type: s(b.notes_type), image_url: path.basename(s(b.image_url)), lat: s(b.lat), lon: s(b.lon) }, stamp(b))); return ok('Image Notes added'); },
	getimagenoteslist: b => db.imagenotes.filter(n => n.empid === s(b.empid)).map(mediaItem('image_url')),
	addvoicenotes(b) { db.voicenotes.push(Object.assign({ empid: s(b.empid), cust_id: s(b.cust_id), notes_type: s(b.notes_type), audio_url: path.basename(s(b.audio_url)), lat: s(b.lat), lon: s(b.lon) }, stamp(b))); return ok('Voice Notes added'); },
	getvoicenoteslist: b => db.voicenotes.filter(n => n.empid === s(b.empid)).map(mediaItem('audio_url')),

	addpo(b) {
		const id = nextId('pos', 'id'), lines = [].concat(b).filter(x => x && typeof x === 'object');
		if (!lines.length) return { Message: 'No PO lines' };
		for (const l of lines) db.pos.push({ id, uid: s(l.empid), cust_id: s(l.cust_id), pname: s(l.pname), qty: +l.qty || 0, unit: s(l.unit),
			supplier: s(l.supplier), price: +(db.products[s(l.pname)] || 0), cdate: today() });
		return { Message: 'PO added successfully' };
	},
	polist: b => db.pos.filter(p => p.uid === s(b.empid)).map(p => ({ id: p.id, uid: p.uid, cust_id: p.cust_id, cdate: p.cdate, cust_name: custName(p.cust_id),
		pname: p.pname, unit: p.unit, supplier: p.supplier, qty: s(p.qty) })),
	podetails(b) {
		const lines = db.pos.filter(p => p.id === s(b.id)), total = lines.reduce((t, p) => t + p.price * p.qty, 0);
		return lines.map(p => ({ id: p.id, uid: p.uid, cust_id: p.cust_id, total: s(total), cdate: p.cdate, cust_name: custName(p.cust_id), pname: p.pname, qty: p.qty, price: p.price }));
	},

	vempaddress: (b, q) => db.employees.filter(e => e === empByEmail(q.get('emailid'))).map(e => Object.assign({}, e,
		{ state_desc: stateDesc(e.state), country_desc: countryDesc(e.country), lat: undefined, lon: undefined, device_id: undefined })),
	Employee(b) { // identified by email: the form sends no emp_id; the reply must be exactly "Yes Found"
		const e = empByEmail(b.emp_email);
		if (!e) return 'Not Found';
		Object.assign(e, pick(b, EMPLOYEE_FIELDS));
		return 'Yes Found';
	},
	addleave(b) { db.leaves.push({ empid: s(b.empid), from_date: s(b.from_date), to_date: s(b.to_date), reason: s(b.reason), created_date: today() }); return ok('Leave added'); },
};

// Bodies: UTF-8, or Latin-1 when not valid UTF-8 (the app's StringEntity); parsed by content whatever the Content-Type says.
function parseBody(buf) {
	let text;
	try { text = new TextDecoder('utf-8', { fatal: true }).decode(buf); } catch (e) { text = buf.toString('latin1'); }
	text = text.trim();
	if (/^[[{]/.test(text)) { try { return JSON.parse(text); } catch (e) { console.error('bad JSON body: ' + text.slice(0, 200)); return {}; } }
	return text.includes('=') ? Object.fromEntries(new URLSearchParams(text)) : {};
}

// First file part of a multipart body (or the first part), whatever its field name; null when the body is not multipart.
function multipartFile(buf) {
	const eol = buf.indexOf('\r\n');
	if (buf.toString('latin1', 0, 2) !== '--' || eol < 0) return null;
	const delim = Buffer.concat([Buffer.from('\r\n'), buf.subarray(0, eol)]), parts = [];
	for (let pos = eol + 2, end; (end = buf.indexOf(delim, pos)) >= 0; pos = end + delim.length + 2) {
		const part = buf.subarray(pos, end), h = part.indexOf('\r\n\r\n');
		if (h >= 0) parts.push({ head: part.toString('latin1', 0, h), data: part.subarray(h + 4) });
	}
	const p = parts.find(x => /filename=/i.test(x.head)) || parts[0];
	return p && { name: (/filename="?([^";\r\n]*)/i.exec(p.head) || [])[1] || '', data: p.data };
}

const TYPES = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', '3gp': 'audio/3gpp', amr: 'audio/amr', mp3: 'audio/mpeg',
	mp4: 'audio/mp4', m4a: 'audio/mp4', aac: 'audio/aac', wav: 'audio/wav', ogg: 'audio/ogg' };

function upload(buf, res) {
	const f = multipartFile(buf) || { name: '', data: buf };
	let base = path.basename(f.name.replace(/\\/g, '/')).replace(/[^A-Za-z0-9._-]/g, '_');
	if (!base) base = 'upload.' + (f.data[0] === 0xff && f.data[1] === 0xd8 ? 'jpg' : f.data[0] === 0x89 && f.data[1] === 0x50 ? 'png' : 'bin');
	const name = Date.now().toString(36) + (++seq) + '_' + base;
	uploads.set(name, { data: f.data, type: TYPES[path.extname(base).slice(1).toLowerCase()] || 'application/octet-stream' });
	res.writeHead(200, { 'Content-Type': 'text/plain' });
	res.end(name);
}

function serveUpload(req, res, name) {
	const f = uploads.get(name);
	if (!f) { res.writeHead(404); return res.end(); }
	const m = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || ''), len = f.data.length;
	if (m && len) { // single byte range, for MediaPlayer streaming
		const start = m[1] ? +m[1] : Math.max(0, len - +m[2]), end = m[1] && m[2] ? Math.min(+m[2], len - 1) : len - 1;
		res.writeHead(206, { 'Content-Type': f.type, 'Accept-Ranges': 'bytes', 'Content-Range': `bytes ${start}-${end}/${len}`, 'Content-Length': end - start + 1 });
		return res.end(f.data.subarray(start, end + 1));
	}
	res.writeHead(200, { 'Content-Type': f.type, 'Accept-Ranges': 'bytes', 'Content-Length': len });
	res.end(f.data);
}

const server = http.createServer((req, res) => {
	const chunks = [];
	req.on('data', c => chunks.push(c));
	req.on('end', () => {
		const url = new URL(req.url, 'http://127.0.0.1'), p = url.pathname, buf = Buffer.concat(chunks);
		if (p === '/media/upload.php') return upload(buf, res);
		if (p.startsWith('/media/uploads/')) return serveUpload(req, res, decodeURIComponent(p.slice(15)));
		const fn = p.startsWith('/api/') && Object.prototype.hasOwnProperty.call(api, p.slice(5)) && api[p.slice(5)];
		if (!fn) {
			console.error('unknown path: ' + req.method + ' ' + req.url);
			res.writeHead(404, { 'Content-Type': 'application/json; charset=utf-8' });
			return res.end(JSON.stringify({ Message: 'Not found' }));
		}
		const out = fn(parseBody(buf), url.searchParams);
		res.writeHead(200, { 'Content-Type': (typeof out === 'string' ? 'text/plain' : 'application/json') + '; charset=utf-8' });
		res.end(typeof out === 'string' ? out : JSON.stringify(out));
	});
});

// Chat: "add user" registers the socket under its userid; "new message" goes only to the sockets of its "to" user.
const io = require('socket.io')(server);
const sockets = new Map(); // userid -> Set of sockets
io.on('connection', socket => {
	let uid = null;
	socket.on('add user', d => {
		if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { return; } }
		if (!d || d.userid == null) return;
		uid = s(d.userid);
		if (!sockets.has(uid)) sockets.set(uid, new Set());
		sockets.get(uid).add(socket);
	});
	socket.on('new message', d => {
		if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { return; } }
		for (const t of (d && sockets.get(s(d.to))) || []) if (t !== socket) t.emit('new message', d);
	});
	socket.on('disconnect', () => { if (uid && sockets.has(uid)) sockets.get(uid).delete(socket); });
});

server.listen(PORT, '127.0.0.1', () => console.log('listening on 127.0.0.1:' + PORT));
