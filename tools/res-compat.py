"""Makes an AAR's res/ linkable by Debian's aapt2 (platform 29): drops folders for API 30 and up, inlines
<macro> values (unknown to this aapt2) and declares ColorStateListItem's android:lStar as a local attr android_lStar, so that R keeps the
field ColorStateListItem_android_lStar that androidx.core reads."""
import os, re, shutil, sys

res = sys.argv[1]
for name in os.listdir(res):
    if re.search(r'-v(3\d|[4-9]\d)$', name):
        shutil.rmtree(os.path.join(res, name))
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
macros = {}
for path in files:
    text = open(path, encoding='utf-8').read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
for path in files:
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    for _ in range(3):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
    new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
