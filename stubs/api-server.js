// Stand-in for the shop's JSON API (the real server cannot be had here). Serves ApiClient's base
// URL http://shop-api.example:3000/api/ (stubs/hosts maps the name to this machine) with Node's
// http module. Its data is api-data.json, loaded at start and kept in memory: warranty inserts and
// status updates change it. Successes carry "error": null, refusals "error": {"message": ...},
// both with HTTP 200, as ApiClient reads them. /images/ answers any image URL with a placeholder.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'api-data.json'), 'utf8'));
const placeholder = fs.readFileSync(path.join(__dirname, 'placeholder.png'));
const port = Number(process.env.PORT || 3000);

const ok = (body) => Object.assign({ error: null }, body);
const refuse = (message) => ({ error: { message } });
const today = () => new Date().toISOString().slice(0, 10);
const signature = () => crypto.createHash('sha256').update(data.sharedKey + today()).digest('hex');
const product = (id) => data.products.find((p) => String(p.id) === String(id));

// Expiry from start date and warranty period in months; a lifetime warranty (-1) counts as 100 years.
function expiry(startDate, months) {
  const end = new Date(startDate + 'T00:00:00Z');
  end.setUTCMonth(end.getUTCMonth() + (months === -1 ? 1200 : months));
  const days = Math.floor((end - new Date(today() + 'T00:00:00Z')) / 86400000);
  return { in: days, on: end.toISOString().slice(0, 10) };
}

function warrantyView(w) {
  const p = product(w.product_id) || {};
  return {
    id: w.id, name: w.name, phone_number: w.phone_number, email: w.email, status: w.status,
    start_date: w.start_date, product_name: p.name || '', warranty_period: p.warranty_period,
    expiry: expiry(w.start_date, Number(p.warranty_period || 0)), serials: w.serials,
  };
}

function find(match) {
  const found = data.warranties.filter(match).map(warrantyView);
  return found.length ? ok({ warranty: found }) : refuse('No warranty found.');
}

const routes = {
  GET: [
    [/^versioncheck\/android\/(.+)$/, (id) => {
      if (data.refusedDevices[id]) return refuse(data.refusedDevices[id]);
      const outdated = data.outdatedDevices[id];
      return ok({ version: { isLatest: !outdated, forceUpgrade: outdated ? outdated.forceUpgrade : false } });
    }],
    [/^product\/list$/, () => ok({ items: data.products.map((p) => Object.assign(
      { image_cdn_thumbnail: data.image_cdn_thumbnail, image_cdn: data.image_cdn }, p)) })],
    [/^vendor\/list\/formatted$/, () => ok({ vendors: data.vendors })],
    [/^config\/companyinfo$/, () => ok({ company_info: data.company_info })],
    [/^config\/warrantyinfo$/, () => ok({ warranty_info: data.warranty_info })],
    [/^news\/list$/, () => ok({ newsArr: data.news.map(({ id, title, post_date, cover_photo }) => ({ id, title, post_date, cover_photo })) })],
    [/^news\/view\/(.+)$/, (id) => {
      const news = data.news.find((n) => n.id === id);
      return news ? ok({ news }) : refuse('News not found.');
    }],
    [/^warranty\/findByNumber\/(.+)$/, (phone) => find((w) => w.phone_number === phone)],
    [/^warranty\/findByEmail\/(.+)$/, (email) => find((w) => w.email.toLowerCase() === email.toLowerCase())],
    [/^warranty\/findBySerial\/(.+)$/, (serial) => find((w) => w.serials.includes(serial.toUpperCase()))],
  ],
  POST: [
    [/^warranty\/insert\/$/, (_, form) => {
      if (form.get('hash') !== signature()) return refuse('Invalid request signature.');
      if (!product(form.get('product_id'))) return refuse('Unknown product.');
      if (!form.get('serial')) return refuse('Serial number is required.');
      const warranty = {
        id: data.warranties.reduce((max, w) => Math.max(max, w.id), 0) + 1,
        name: form.get('name') || '', phone_number: form.get('phone_number') || '', email: form.get('email') || '',
        status: 'Registered', start_date: today(), product_id: Number(form.get('product_id')),
        vendor: form.get('vendor') || '', serials: [form.get('serial').toUpperCase()],
      };
      data.warranties.push(warranty);
      return ok({ warranty: warrantyView(warranty) });
    }],
    [/^warranty\/updatestatus\/$/, (_, form) => {
      if (form.get('hash') !== signature()) return refuse('Invalid request signature.');
      const serial = (form.get('serial') || '').toUpperCase();
      const warranty = data.warranties.find((w) => w.serials.includes(serial));
      if (!warranty) return refuse('Unknown serial number.');
      Object.assign(warranty, { status: form.get('status'), comment: form.get('comment') || '', vendor: form.get('vendor') });
      return ok({ warranty: warrantyView(warranty) });
    }],
  ],
};

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    if (req.method === 'GET' && url.pathname.startsWith('/images/')) {
      res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': placeholder.length });
      return res.end(placeholder);
    }
    const route = url.pathname.startsWith('/api/') ? decodeURIComponent(url.pathname.slice(5)) : null;
    for (const [pattern, handle] of routes[req.method] || []) {
      const match = route !== null && route.match(pattern);
      if (match) {
        const answer = JSON.stringify(handle(match[1], new URLSearchParams(body)));
        res.writeHead(200, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(answer) });
        return res.end(answer);
      }
    }
    res.writeHead(404, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(refuse('Not found.')));
  });
});

server.listen(port, '127.0.0.1', () => console.log(`shop API stand-in listening on ${port}`));
